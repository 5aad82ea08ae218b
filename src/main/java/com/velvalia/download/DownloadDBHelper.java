/*
 * Creates and opens the SQLite database that holds one row per download, and exposes the table and
 * column names that the two activities use in their queries and cursor lookups.
 */
package com.velvalia.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version used by the one-argument constructor; the other constructor lets the caller
	 * pass a version, and one higher than the stored version triggers onUpgrade.
	 */
	private static final int VERSION = 1;

	private static final String DATABASE_NAME = "download.db";

	public static final String TABLE_DOWNLOAD_LIST = "download_list";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_POSITION = "position";

	public DownloadDBHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	public DownloadDBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// _id is declared first and autoincrements, which is why callers read it as column 0 of an
		// all-column query.
		String sql = "CREATE TABLE "
				+ TABLE_DOWNLOAD_LIST
				+ " ( "
				+ COLUMN_ID
				+ " integer primary key autoincrement, "
				+ COLUMN_CATEGORY + " integer, "
				+ COLUMN_NAME + " varchar, "
				+ COLUMN_PATH + " varchar, "
				+ COLUMN_URL + " varchar, "
				+ COLUMN_SIZE + " integer, "
				+ COLUMN_DATE + " integer, "
				+ COLUMN_POSITION + " integer"
				+ " )";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			for (int i = 0; i < 2; i++) {

			}
		}
	}
}
