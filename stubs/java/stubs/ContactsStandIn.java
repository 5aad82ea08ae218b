package stubs;

/**
 * Stand-in for the phone's contacts provider (authority "contacts", the legacy paths people and
 * phones that ContactsControl reads on this SDK), backed by SQLite.
 */
public class ContactsStandIn extends SqliteProvider {
    @Override
    protected String[] schema() {
        // In this stub, phones keeps its own name column, set only by inserts, whereas the phone's
        // provider joins the name in from people.
        return new String[] {
            "CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, custom_ringtone TEXT)",
            "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, name TEXT, number TEXT)",
        };
    }
}
