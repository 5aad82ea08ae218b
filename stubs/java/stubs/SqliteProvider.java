package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Base of the stand-ins for the phone's own content providers, which Robolectric does not have:
 * each path's first segment names a table of an in-memory SQLite database; a second segment that
 * is a number selects the row with that _id. Observers are told of a change only when rows changed,
 * as on a phone.
 */
public abstract class SqliteProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    /** CREATE TABLE statements of the provider's tables. */
    protected abstract String[] schema();

    /** The table behind a path (its first segment by default). */
    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** A selection the path itself adds (null for none). */
    protected String pathSelection(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema()) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String where(Uri uri, String selection) {
        String where = pathSelection(uri);
        java.util.List<String> segments = uri.getPathSegments();
        // A nested path such as people/7/phones reads the first segment's table with no _id
        // filter, whereas the phone's contacts provider gives that person's phones.
        if (segments.size() > 1 && segments.get(segments.size() - 1).matches("\\d+")) {
            where = and(where, "_id = " + Long.parseLong(segments.get(segments.size() - 1)));
        }
        return and(where, selection);
    }

    private static String and(String a, String b) {
        if (a == null || a.length() == 0) return b;
        if (b == null || b.length() == 0) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the phone's providers give a MIME type.
        return null;
    }
}
