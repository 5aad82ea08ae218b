package stubs;

import android.net.Uri;

/**
 * Stand-in for the phone's SMS provider (authority "sms"): one table of messages, the path inbox
 * showing those of type 1 (received), the root taking inserts. Backed by SQLite.
 */
public class SmsStandIn extends SqliteProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER DEFAULT 1, body TEXT)",
        };
    }

    @Override
    protected String table(Uri uri) {
        return "sms";
    }

    @Override
    protected String pathSelection(Uri uri) {
        // Only inbox narrows by type here, whereas the phone's provider also narrows sent, outbox
        // and the like.
        return uri.getPathSegments().contains("inbox") ? "type = 1" : null;
    }
}
