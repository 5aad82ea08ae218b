package stubs;

/**
 * Stand-in for the phone's call-log provider (authority "call_log", path calls), backed by SQLite.
 */
public class CallLogStandIn extends SqliteProvider {
    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT)",
        };
    }
}
