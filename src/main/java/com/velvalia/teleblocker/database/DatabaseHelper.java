/*
 * Defines the SQLite database that DatabaseTools reads and writes, and builds its tables the first
 * time it is opened. The four rule tables share one layout. The block tables alternate between a
 * call layout (indices 0 and 2) and a message layout (indices 1 and 3). Callers choose a table by
 * indexing these name arrays, so array order is part of the contract.
 */
package com.velvalia.teleblocker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	public static final String DATABASE_NAME = "callwizard_database";
	private static final int VERSION = 1;
	/**
	 * Only named here: onCreate builds no table for it, and DatabaseTools.checkLocationExsit tests
	 * whether it exists.
	 */
	public static final String[] AREA_TABLE_NAME = {"area"};
	public static final String[] RULE_TABLE_NAME = {"blacklist_all","blacklist_phone","blacklist_sms","allow_list"};
	public static final String[] BLOCK_TABLE_NAME = {"phone_block_all","sms_block_all","phone_block","sms_block"};
	public static final String[] AREA_COLUMN_NAME = {"_id","province","city","region_code"};
	/**
	 * Each column array lists columns in table order with _id at 0. An array index is therefore
	 * also the cursor position when all columns are queried, and DatabaseTools relies on this, for
	 * example getString(2) for a rule's content.
	 */
	public static final String[] RULE_COLUMN_NAME = {"_id","type","content","name","date"};
	public static final String[] PHONE_COLUMN_NAME = {"_id","number","location","date","name"};
	public static final String[] SMS_COLUMN_NAME = {"_id","address","location","date","read","type","body","name"};
	private Context mContext;
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		// Every rule table gets identical columns, so one set of ContentValues fits whichever
		// rule_type index a caller passes.
		for (int i = 0; i < RULE_TABLE_NAME.length; i++) {
			sql = "CREATE TABLE " + RULE_TABLE_NAME[i] 
					+ "( _id integer primary key autoincrement, " 
					+ RULE_COLUMN_NAME[1] + " integer, " 
					+ RULE_COLUMN_NAME[2] + " varchar, " 
					+ RULE_COLUMN_NAME[3] + " varchar, " 
					+ RULE_COLUMN_NAME[4] + " integer )";
			db.execSQL(sql);
		}
		// These layouts must match what the clear methods in DatabaseTools recreate: call columns
		// for 0 and 2, message columns for 1 and 3.
		sql = "CREATE TABLE " + BLOCK_TABLE_NAME[0] 
				+ "( _id integer primary key autoincrement, " 
				+ PHONE_COLUMN_NAME[1] + " varchar, " 
				+ PHONE_COLUMN_NAME[2] + " varchar, " 
				+ PHONE_COLUMN_NAME[3] + " integer, " 
				+ PHONE_COLUMN_NAME[4] + " varchar )";
		db.execSQL(sql);
		sql = "CREATE TABLE " + BLOCK_TABLE_NAME[1] 
				+ "( _id integer primary key autoincrement, " 
				+ SMS_COLUMN_NAME[1] + " varchar, " 
				+ SMS_COLUMN_NAME[2] + " varchar, " 
				+ SMS_COLUMN_NAME[3] + " integer, " 
				+ SMS_COLUMN_NAME[4] + " integer, " 
				+ SMS_COLUMN_NAME[5] + " integer, " 
				+ SMS_COLUMN_NAME[6] + " varchar, " 
				+ SMS_COLUMN_NAME[7] + " varchar )";
		db.execSQL(sql);
		sql = "CREATE TABLE " + BLOCK_TABLE_NAME[2] 
				+ "( _id integer primary key autoincrement, " 
				+ PHONE_COLUMN_NAME[1] + " varchar, " 
				+ PHONE_COLUMN_NAME[2] + " varchar, " 
				+ PHONE_COLUMN_NAME[3] + " integer, " 
				+ PHONE_COLUMN_NAME[4] + " varchar )";
		db.execSQL(sql);
		sql = "CREATE TABLE " + BLOCK_TABLE_NAME[3] 
				+ "( _id integer primary key autoincrement, " 
				+ SMS_COLUMN_NAME[1] + " varchar, " 
				+ SMS_COLUMN_NAME[2] + " varchar, " 
				+ SMS_COLUMN_NAME[3] + " integer, " 
				+ SMS_COLUMN_NAME[4] + " integer, " 
				+ SMS_COLUMN_NAME[5] + " integer, " 
				+ SMS_COLUMN_NAME[6] + " varchar, " 
				+ SMS_COLUMN_NAME[7] + " varchar )";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
