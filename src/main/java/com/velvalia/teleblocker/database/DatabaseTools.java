/*
 * Static helpers over the DatabaseHelper database: storing blocking rules, logging blocked calls
 * and messages, emptying tables, and deciding whether a number or message matches a rule. Each
 * method opens its own helper and writable database, does one job, and closes it before returning.
 * rule_type and block_type (0 to 3) index DatabaseHelper's name arrays. A rule's type column
 * selects how its content is matched: 0 as a number, 1 as a keyword, 2 as a place. Placing a
 * number combines the static mPhoneData map for mobile prefixes with the area table.
 */
package com.velvalia.teleblocker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DatabaseTools {
	private static final String TAG = "DatabaseTools";
	public static HashMap<String, String> mContactsData = new HashMap<String, String>();
	/**
	 * Maps a mobile number's first three digits to text made of entries: four digits, '|', a
	 * region code, then \r\n. findNumberArea reads it for numbers starting with '1', so it must be
	 * set before such a number reaches findLocation, or the map lookup dereferences null.
	 */
	public static HashMap<String, String> mPhoneData;
	/**
	 * 判读数据库中是否有地点记录
	 * @param context
	 * @return
	 */
	public static boolean checkLocationExsit(Context context){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		// Counts sqlite_master entries for a table with the area name, so true means the table
		// exists, not that it holds rows.
		String selection = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + 
				DatabaseHelper.AREA_TABLE_NAME[0] + "'";
		Cursor cursor = db.rawQuery(selection, null);
		if (cursor != null && cursor.moveToNext()) {
			int count = cursor.getInt(0);
			cursor.close();
			db.close();
			if (count > 0) {
				return true;
			}else{
				Log.e("database", "create area....................... service");
				return false;
			}
		}else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return false;
		}
	}
	 
	/**
	 * 插入一条规则
	 * @param context
	 * @param rule_type 3白名单
	 * @param type 0号码 1内容 2地点
	 * @param content
	 * @param name
	 * @return
	 */
	public static long insertRule(Context context,int rule_type,int type,String content,String name){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.RULE_TABLE_NAME[rule_type];
		// Duplicate check: if a rule with the same type and the exact same content is already in
		// this table, the method returns -1 without inserting. type is an int and is spliced in,
		// while content is bound as a parameter.
		String selection = DatabaseHelper.RULE_COLUMN_NAME[1]+ " = "+ type + " and " 
				+ DatabaseHelper.RULE_COLUMN_NAME[2] + " = ?";
		Cursor cursor = db.query(table_name, null, selection, new String[]{content}, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
			db.close();
			return -1;
		}else {
			if (cursor != null) {
				cursor.close();
			}
			Calendar calendar = Calendar.getInstance();
			// date holds epoch milliseconds taken at insert time.
			long lCurrentTime = calendar.getTimeInMillis();
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.RULE_COLUMN_NAME[1], type);
			values.put(DatabaseHelper.RULE_COLUMN_NAME[2], content);
			values.put(DatabaseHelper.RULE_COLUMN_NAME[3], name);
			values.put(DatabaseHelper.RULE_COLUMN_NAME[4], lCurrentTime);
			// SQLiteDatabase.insert also returns -1 on failure, so a -1 result alone does not tell
			// a duplicate from an error.
			long _id = db.insert(table_name, null, values );
			db.close();
			return _id;
		}
	}
	/**
	 * 插入一条被拦截的电话短信信息
	 * @param context
	 * @param block_type 0 全部拦截的电话 1 全部拦截的短信 2 电话拦截 3 短信拦截
	 * @param number
	 * @param location
	 * @param date
	 * @param name
	 * @return
	 */
	public static long insertBlockPhone(Context context,int block_type,String number,String location,long date,String name){
		
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		// block_type must be 0 or 2, the tables with number, location, date and name columns. date
		// comes from the caller, not from the clock.
		String table_name = DatabaseHelper.BLOCK_TABLE_NAME[block_type];
		
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.PHONE_COLUMN_NAME[1], number);
		values.put(DatabaseHelper.PHONE_COLUMN_NAME[2], location);
		values.put(DatabaseHelper.PHONE_COLUMN_NAME[3], date);
		values.put(DatabaseHelper.PHONE_COLUMN_NAME[4], name);
		long _id = db.insert(table_name, null, values);
		db.close();
		return _id;
	}
	/**
	 * 插入被拦截的短信信息
	 * @param context
	 * @param block_type 0 全部拦截的电话 1 全部拦截的短信 2 电话拦截 3 短信拦截
	 * @param number
	 * @param location
	 * @param date
	 * @param name
	 * @return
	 */
	public static long insertBlockSMS(Context context,int block_type,String number,String location,long date,int read,int type,String body,String name){
		
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		// block_type must be 1 or 3, the message-layout tables. The number argument fills the
		// address column.
		String table_name = DatabaseHelper.BLOCK_TABLE_NAME[block_type];
		
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.SMS_COLUMN_NAME[1], number);
		values.put(DatabaseHelper.SMS_COLUMN_NAME[2], location);
		values.put(DatabaseHelper.SMS_COLUMN_NAME[3], date);
		values.put(DatabaseHelper.SMS_COLUMN_NAME[4], read);
		values.put(DatabaseHelper.SMS_COLUMN_NAME[5], type);
		values.put(DatabaseHelper.SMS_COLUMN_NAME[6], body);
		values.put(DatabaseHelper.SMS_COLUMN_NAME[7], name);
		long _id = db.insert(table_name, null, values );
		db.close();
		return _id;
	}

	/**
	 * 更新一条rule
	 * @param context
	 * @param rule_type
	 * @param id
	 * @param type
	 * @param content
	 * @param name
	 * @return
	 */
	public static int updateRule(Context context,int rule_type,int id,int type,String content,String name){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();

		Calendar calendar = Calendar.getInstance();
		long lCurrentTime = calendar.getTimeInMillis();
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.RULE_COLUMN_NAME[1], type);
		values.put(DatabaseHelper.RULE_COLUMN_NAME[2], content);
		values.put(DatabaseHelper.RULE_COLUMN_NAME[3], name);
		values.put(DatabaseHelper.RULE_COLUMN_NAME[4], lCurrentTime);
		// Rows are matched by _id only. All four columns are overwritten and date is reset to now.
		// The returned count is 0 when no row has that id.
		String selection = DatabaseHelper.RULE_COLUMN_NAME[0]+ "="+ id;
		int count = db.update(DatabaseHelper.RULE_TABLE_NAME[rule_type], values, selection, null);
		db.close();
		return count;
	}

	/**
	 * 获取数据库中短信或电话拦截记录数目
	 * @param context
	 * @param block_type 电话拦截2 短信拦截3
	 * @return
	 */
	public static int getBlockCount(Context context,int block_type){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.BLOCK_TABLE_NAME[block_type];
		// Fetches every row just to read getCount, and returns 0 when no cursor comes back.
		Cursor cursor = db.query(table_name, null, null, null, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			db.close();
		}else {
			db.close();
		}
		return count;
	}
	/**
	 * 恢复被拦截的短信
	 * @param context
	 * @param block_type 短信拦截3
	 * @return
	 */
	public static int revertSMS(Context context,int block_type,int id){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		int result = -1;
		String selection = DatabaseHelper.SMS_COLUMN_NAME[0] + "="+id;
		Cursor c = db.query(DatabaseHelper.BLOCK_TABLE_NAME[block_type], null, selection, null, null, null, null);
		if (c != null && c.moveToNext()) {
			ContentValues values = new ContentValues();
			// Copies address, date, read, type and body by cursor position (1, 3, 4, 5, 6,
			// following SMS_COLUMN_NAME order) into the system SMS provider. Location and name are
			// not copied.
			values.put(DatabaseHelper.SMS_COLUMN_NAME[1], c.getString(1));
			values.put(DatabaseHelper.SMS_COLUMN_NAME[3], c.getLong(3));
			values.put(DatabaseHelper.SMS_COLUMN_NAME[4], c.getInt(4));
			values.put(DatabaseHelper.SMS_COLUMN_NAME[5], c.getInt(5));
			values.put(DatabaseHelper.SMS_COLUMN_NAME[6], c.getString(6));
			// result becomes 0 once the row is found, whatever the provider insert returns. The
			// blocked row stays in its table; it is not deleted.
			result = 0;
			context.getContentResolver().insert(Uri.parse("content://sms"), values );
		}
		if (c != null) {
			c.close();
		}
		db.close();
		return result;
	}
	/**
	 * 清除所有规则
	 * @param context
	 * @param rule_type 0全部黑名单 1电话黑名单 2短信黑名单 3白名单
	 */
	public static void clearAllRules(Context context,int rule_type){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.RULE_TABLE_NAME[rule_type];
		// Dropping and recreating empties the table in one step. The CREATE text must match
		// onCreate's rule layout, so that later inserts and the cursor positions used by the find
		// methods still fit.
		String sql = "DROP TABLE IF EXISTS "+table_name;
		db.execSQL(sql);
		sql = "CREATE TABLE "+table_name
				+"( _id integer primary key autoincrement, "
				+DatabaseHelper.RULE_COLUMN_NAME[1]+" integer, "
				+DatabaseHelper.RULE_COLUMN_NAME[2]+" varchar, "
				+DatabaseHelper.RULE_COLUMN_NAME[3]+" varchar, "
				+DatabaseHelper.RULE_COLUMN_NAME[4]+" integer) ";
		db.execSQL(sql);
		db.close();
	}
	/**
	 * 清空电话拦截表
	 * @param context
	 * @param block_type
	 */
	public static void clearAllTeleBlacklist(Context context,int block_type){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.BLOCK_TABLE_NAME[block_type];
		// Rebuilds the table with the call layout, so block_type must be 0 or 2. A message-table
		// index would be rebuilt with the wrong columns.
		String sql = "DROP TABLE IF EXISTS "+table_name;
		db.execSQL(sql);
		sql = "CREATE TABLE "+table_name
				+"( _id integer primary key autoincrement, "
				+DatabaseHelper.PHONE_COLUMN_NAME[1]+" varchar, "
				+DatabaseHelper.PHONE_COLUMN_NAME[2]+" varchar, "
				+DatabaseHelper.PHONE_COLUMN_NAME[3]+" integer, "
				+DatabaseHelper.PHONE_COLUMN_NAME[4]+" varchar )";
		db.execSQL(sql);
		db.close();
	}
	/**
	 * 清空短信拦截表
	 * @param context
	 * @param block_type
	 */
	public static void clearAllSMSBlacklist(Context context,int block_type){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.BLOCK_TABLE_NAME[block_type];
		// Rebuilds the table with the message layout, so block_type must be 1 or 3.
		String sql = "DROP TABLE IF EXISTS "+table_name;
		db.execSQL(sql);
		sql = "CREATE TABLE "+table_name
				+"( _id integer primary key autoincrement, "
				+DatabaseHelper.SMS_COLUMN_NAME[1]+" varchar, "
				+DatabaseHelper.SMS_COLUMN_NAME[2]+" varchar, "
				+DatabaseHelper.SMS_COLUMN_NAME[3]+" integer, "
				+DatabaseHelper.SMS_COLUMN_NAME[4]+" integer, "
				+DatabaseHelper.SMS_COLUMN_NAME[5]+" integer, "
				+DatabaseHelper.SMS_COLUMN_NAME[6]+" varchar, "
				+DatabaseHelper.SMS_COLUMN_NAME[7]+" varchar )";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 匹配号码
	 * @param context
	 * @param rule_type 0全部黑名单 1电话黑名单 2短信黑名单 3白名单
	 * @param number 匹配号码
	 * @return
	 */
	public static boolean findPhone(Context context,int rule_type,String number){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.RULE_TABLE_NAME[rule_type];
		// number must be non-empty, because its first character is read below.
		String selection ;
		Cursor c;
		// A mobile number (not starting with '0') matches anywhere inside the stored content.
		if(number.charAt(0) != '0'){
			// Example: number 13800001111 matches a stored content of +8613800001111, since the
			// pattern becomes %13800001111%.
			selection = DatabaseHelper.RULE_COLUMN_NAME[1]+"= 0 " +
					"AND " + DatabaseHelper.RULE_COLUMN_NAME[2]+" like ?";
			c = db.query(table_name, null, selection, new String[]{"%"+number+"%"}, null, null, null);
			if (c != null&& c.moveToNext()) {
				c.close();
				db.close();
				return true;
			}else {
				if (c != null) {
					c.close();
				}
			}
		}else {
			// A landline is first compared whole, and then again without its area code.
			selection = DatabaseHelper.RULE_COLUMN_NAME[1]+"= 0 " +
			"AND " + DatabaseHelper.RULE_COLUMN_NAME[2]+"= ?";
			c = db.query(table_name, null, selection, new String[]{number}, null, null, null);
			if (c != null && c.moveToNext()) {
				c.close();
				db.close();
				return true;
			}else {
				if (c != null) {
					c.close();
				}
			}
			// findNumberArea removes the longest prefix found in the area table. For example,
			// 051265551234 with region code 0512 leaves 65551234, which must equal a rule's
			// content exactly.
			ArrayList<String> numbers = findNumberArea(context,mPhoneData,number);
			if (numbers.size()< 4) {
				
			}else {
				// An empty fourth element means fewer than two digits followed the region code, so
				// there is nothing left to compare.
				if (numbers.get(3).length()> 0) {
					String simple_number = numbers.get(3);
					selection = DatabaseHelper.RULE_COLUMN_NAME[1]+"= 0 " +
					"AND " + DatabaseHelper.RULE_COLUMN_NAME[2]+"= ?";
					c = db.query(table_name, null, selection, new String[]{simple_number}, null, null, null);
					if (c != null && c.moveToNext()) {
						c.close();
						db.close();
						return true;
					}else {
						if (c != null) {
							c.close();
						}
					}
				}
			}
		}
		db.close();
		return false;
	}
	
	/**
	 * 匹配地点
	 * @param context
	 * @param rule_type 0全部黑名单 1电话黑名单 2短信黑名单 3白名单
	 * @param number
	 * @return
	 */
	public static boolean findLocation(Context context,int rule_type,String number){
		ArrayList<String> numbers = findNumberArea(context,mPhoneData,number);
		Log.e("database", "look numbers ....................... "+numbers.toString());
		// Fewer than four elements means the number could not be placed, and that counts as no
		// match.
		if (numbers.size() < 4) {
			return false;
		}else {
			DatabaseHelper dh = new DatabaseHelper(context);
			SQLiteDatabase db = dh.getWritableDatabase();
			String table_name = DatabaseHelper.RULE_TABLE_NAME[rule_type];
			String selection = DatabaseHelper.RULE_COLUMN_NAME[1] + "=2";
			Cursor c = db.query(table_name, null, selection, null, null, null, null);
			// All place rules (type 2) are joined into one string such as "a,b,".
			StringBuffer sb = new StringBuffer();
			while (c != null && c.moveToNext()) {
				sb.append(c.getString(2));
				sb.append(",");
			}
			if (c != null) {
				c.close();
			}
			if ("".equals(sb.toString())) {
				db.close();
				return false;
			}else {
				Log.e("database", "look area ....................... "+sb.toString());
				// Both tests are substring tests on the joined text. A rule of 0512 matches region
				// code 0512, and a longer rule that contains the code matches too.
				if(sb.toString().contains(numbers.get(1))||sb.toString().contains(numbers.get(2))){
					db.close();
					return true;
				}else{
					db.close();
					return false;
				}
			}
		}
	}
	/**
	 * 匹配短信信息
	 * @param context
	 * @param rule_type
	 * @param message
	 * @return
	 */
	public static boolean findMessage(Context context,int rule_type,String message){
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getWritableDatabase();
		String table_name = DatabaseHelper.RULE_TABLE_NAME[rule_type];
		// Only keyword rules (type 1) are read. Their contents are joined with commas and then
		// split back into keys.
		String selection = DatabaseHelper.RULE_COLUMN_NAME[1]+"=1";
		Cursor c = db.query(table_name, null, selection, null, null, null, null);
		StringBuffer sb = new StringBuffer();
		while (c != null && c.moveToNext()) {
			sb.append(c.getString(2));
			sb.append(",");
		}
		if (c != null) {
			c.close();
		}
		// Full-width commas are turned into ASCII commas, so one rule can hold several keywords.
		// For example, content "loan，prize" yields the keys loan and prize.
		String temp = sb.toString().replace("，", ",");
		String[] keys = temp.split(",");
		if (keys != null) {
			for (String key : keys) {
				Log.e("database", "look key ....................... "+key);
				// Empty pieces, such as those from two commas in a row, are skipped. Otherwise
				// every message would match, since contains("") is true.
				if (key.length() > 0) {
					if (message.contains(key)) {
						db.close();
						return true;
					}
				}
			}
		}
		db.close();
		return false;
	}
	/**
	 * 查询电话号码地点，第一个元素0国内固定电话1国内移动手机，第二个元素区号（如0512），第三个元素具体的固定城市，
	 * 第四个元素为格式化后的简单电话（手机号不变，固定电话去掉区号）
	 * @param phoneData
	 * @param number
	 * @return
	 */
	public static ArrayList<String> findNumberArea(Context context,HashMap<String, String> phoneData,String number){
		// The list stays empty when the number is null, shorter than 3 characters (7 for a
		// mobile), starts with neither '1' nor '0', or cannot be placed. Callers treat a size
		// below 4 as unknown.
		ArrayList<String> numbers = new ArrayList<String>();
		if (number == null) {
			return numbers;
		}else if (number.length() < 3) {
			return numbers;
		}else {
			char first = number.charAt(0);
			if (first == '1') {
				if (number.length() < 7) {
					return numbers;
				}else {
					// Example: 13912345678 looks up key 139 and searches its text for "1234|". The
					// region code runs from five characters after that match to the next \r\n, so
					// every entry must end with \r\n.
					String tableName = number.substring(0, 3);
					String phoneNumber = number.substring(3, 7);
					String strData = phoneData.get(tableName);
					if (strData == null) {
					
					}else {
						int index = strData.indexOf(phoneNumber+"|");
						if (index == -1) {
							
						}else {
							int lineIndex = strData.indexOf("\r\n", index);
							String regionCode =  strData.substring(index + 5, lineIndex);
							// area can be null when the area table has no row for the code. The
							// list still gets four elements.
							String area = findArea(context, regionCode);
							numbers = new ArrayList<String>();
							numbers.add("1");//手机
							numbers.add(regionCode);
							numbers.add(area);
							numbers.add(number);
						}
					}
				}
			}else if (first == '0') {
				// Tries every prefix from three digits up to the whole number. Each hit replaces
				// the list, so the longest prefix that names an area wins, and findArea opens a
				// connection for every try.
				for (int i = 3; i <= number.length(); i++) {
					String regionCode = number.substring(0, i);
					String area = findArea(context, regionCode);
					if (area == null) {
						
					}else {
						numbers = new ArrayList<String>();
						numbers.add("0");//固话
						numbers.add(regionCode);
						numbers.add(area);
						// The remainder is kept only when at least two digits follow the code. For
						// example, 05121 with code 0512 gives an empty string.
						if (i < number.length() - 1) {
							numbers.add(number.substring(i));
						}else {
							numbers.add("");
						}
					}
				}
			}
		}
		return numbers;
	}
	/**
	 * 查询区域
	 * @param context
	 * @param regionCode
	 * @return
	 */
	public static String findArea(Context context,String regionCode){
		String table_name = DatabaseHelper.AREA_TABLE_NAME[0];
		DatabaseHelper dh = new DatabaseHelper(context);
		String area = null;
		SQLiteDatabase db = dh.getWritableDatabase();
		// Needs the area table, which DatabaseHelper.onCreate does not build; checkLocationExsit
		// reports whether it is present.
		String selection = DatabaseHelper.AREA_COLUMN_NAME[3] + " = ?";
		Cursor c = db.query(table_name, null, selection, new String[]{regionCode}, null, null, null);
		if (c.moveToNext()) {
			String province = c.getString(1);
			String city = c.getString(2);
			// Example: province P and city C give "C,P". When the two are equal only the city is
			// returned, and the result is null when no row has the code.
			if (!province.equals(city)) {
				area = city + "," + province;
			}else {
				area = city;
			}
			
		}
		c.close();
		db.close();
		return area;
	}
	/**
	 * 查询区号
	 * @param context
	 * @param area
	 * @return
	 */
	public static String findRegionCode(Context context,String area){
		// Single quotes are doubled because the city name is spliced into the SQL as a literal
		// rather than bound.
		area = area.replaceAll("'","''"); 
		String table_name = DatabaseHelper.AREA_TABLE_NAME[0];
		DatabaseHelper dh = new DatabaseHelper(context);
		String regionCode = null;
		SQLiteDatabase db = dh.getWritableDatabase();
		String selection = DatabaseHelper.AREA_COLUMN_NAME[2] + " = '"+area+"'";
		Cursor c = db.query(table_name, null, selection, null, null, null, null);
		// The match on city is exact. The first row's region code is returned, or null when no row
		// matches.
		if (c.moveToNext()) {
			regionCode = c.getString(3);
		}
		c.close();
		db.close();
		return regionCode;
	}
}
