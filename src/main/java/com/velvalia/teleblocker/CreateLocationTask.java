/*
 * Background job that loads number-location data from assets: it broadcasts ACTION_DB_BRGIN, fills
 * DatabaseTools.mPhoneData with the decoded text of the zipped 130.dat to 189.dat assets, builds
 * the area table from area.dat when DatabaseTools.checkLocationExsit reports false, and broadcasts
 * ACTION_DB_END. Listeners can use the two broadcasts to know while the data is being built; the
 * task ignores its parameters and returns null.
 */
package com.velvalia.teleblocker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CreateLocationTask extends AsyncTask<String, Integer, String> {
	private final String TAG = "HttpPostTask";
	public static final String ACTION_DB_BRGIN = "com.velvalia.teleblocker.DB_BRGIN";
	public static final String ACTION_DB_END = "com.velvalia.teleblocker.DB_END";
	public static final String[] AREA_TABLE_NAME = new String[]{"area"}; // 手机对应区域
	// 归属地和电话对应区号
	public static final String[] AREA_COLUMN_NAME = new String[]{
												"_id",					
												"province", 
												"city", 
												"region_code"
												};
	private Context mContext;
	private DatabaseHelper mDBHelper;

	
	@Override
	protected String doInBackground(String... params) {
		Intent intent = new Intent(ACTION_DB_BRGIN);
		mContext.sendBroadcast(intent);
		
		// Runs on every execution, even when the area table already exists, because mPhoneData is
		// an in-memory map.
		readPhoneData();
		// 手机归属地创建数据库
		if(!DatabaseTools.checkLocationExsit(mContext))
		{
			createAreaDatabase();
		}
		
		intent = new Intent(ACTION_DB_END);
		mContext.sendBroadcast(intent);
		
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "onCancelled ");
	}

	public CreateLocationTask(Context context) {
		mContext = context;
		mDBHelper = new DatabaseHelper(mContext);

	}

	// 创建地区数据库
	private void createAreaDatabase()
	{
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// The CREATE TABLE and all inserts share one transaction; if an exception skips
		// setTransactionSuccessful, endTransaction rolls everything back, table included.
		db.beginTransaction();
		// 创建地理信息表
		String sql = "CREATE TABLE "
			+ DatabaseHelper.AREA_TABLE_NAME[0] +"( _id integer primary key autoincrement, "
			+ DatabaseHelper.AREA_COLUMN_NAME[1] + " varchar, "
			+ DatabaseHelper.AREA_COLUMN_NAME[2] + " varchar, "
			+ DatabaseHelper.AREA_COLUMN_NAME[3] + " varchar )";
		
		db.execSQL(sql);

		String tableName = DatabaseHelper.AREA_TABLE_NAME[0];
		
		try {
			InputStream in = mContext.getResources().getAssets().open("area.dat");
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String line = "";
			
			while((line = bf.readLine()) != null)
			{
				ArrayList<String> values = this.getValues(line);

				// 有效数据
				if(values.size() >= DatabaseHelper.AREA_COLUMN_NAME.length - 1)
				{
					ContentValues cv = new ContentValues();
					for(int i = 0; i < DatabaseHelper.AREA_COLUMN_NAME.length - 1; ++i)
					{
						cv.put(DatabaseHelper.AREA_COLUMN_NAME[i+1], values.get(i));
					}
					db.insert(tableName, null, cv);
				}
			}
			bf.close();
			db.setTransactionSuccessful();
			Log.i(TAG, "update success");
			
		} catch (SQLException e) {
			Log.i(TAG, "error:" + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Splits on | and trims each field, dropping empty fields rather than keeping blanks. Example:
	 * a|b|c gives a, b, c through the loop and the tail step; a|b| gives a, b; a line with no bar
	 * gives the whole line; an empty line gives nothing.
	 */
	private ArrayList<String> getValues(String line)
	{
		char division =  '|';
		ArrayList<String> values = new ArrayList<String>();
		String temp = line,value;
		int index = temp.indexOf(division);
		while(index != -1)
		{
			value = temp.substring(0, index);
			if(!"".equals(value))
				values.add(value.trim());
			// Stops when the bar is the last character, so the tail step below adds nothing more.
			if (index >= temp.length() - 1) {
				break;
			}
			temp = temp.substring(index+1);
			index = temp.indexOf(division);
		}
		
		// After the loop, index is -1 unless the break fired, so substring(index + 1) takes the
		// whole remaining text.
		if(index < temp.length() - 1)
		{
			value = temp.substring(index+1);
			if(!"".equals(value))
				values.add(value.trim());
		}
		return values;
	}
	private void readPhoneData()
	{
		DatabaseTools.mPhoneData = new HashMap<String, String>();
		AssetManager am = mContext.getResources().getAssets();
		// One asset per key from 130 to 189; a missing asset throws IOException, which is logged,
		// and that key is skipped.
		for(int i = 130; i < 190; ++i)
		{
			String key = String.valueOf(i);
			try {
				InputStream in = am.open(key + ".dat");
				if (in != null) {
					ZipInputStream zin = new ZipInputStream(in);
					DataInputStream din = new DataInputStream(zin);
					StringBuilder sb = new StringBuilder();
					// Only the first entry is read; with none, the key is still stored with an
					// empty string.
					ZipEntry ze = zin.getNextEntry();
					// 只获取一个文件
					if (ze != null) {
						long size = ze.getSize();
						// 读入二维数组中
						byte[][] b = null;
						int maxBuffer = 32 * 1024;
						if (maxBuffer >= size) {
							b = new byte[1][(int) size];
							din.readFully(b[0]);
							String temp = new String(b[0], "gbk");
							sb.append(temp);
						} else {
							// Example with 70000 bytes: counts is 2, the loop reads one 32768-byte
							// chunk, and the last chunk takes the remaining 37232, so the last
							// chunk can exceed maxBuffer.
							int counts = (int) (size / maxBuffer);
							b = new byte[counts][];
							// The chunks are joined before decoding, so a GBK character split
							// between two chunks stays whole.
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							for (int j = 0; j < counts - 1; j++) {
								b[j] = new byte[maxBuffer];
								din.readFully(b[j]);
								bytes.write(b[j]);
							}
							// 最后一块读入剩余的全部数据
							b[counts - 1] = new byte[(int) (size - (long) maxBuffer
									* (counts - 1))];
							din.readFully(b[counts - 1]);
							bytes.write(b[counts - 1]);
							String temp = new String(bytes.toByteArray(), "gbk");
							sb.append(temp);
						}
						// 关闭文件流
						zin.close();
					}
					
					DatabaseTools.mPhoneData.put(key, sb.toString());
				}
				
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "encoding error : " + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "key not exist : " + e.toString());
				e.printStackTrace();
			}
		}
		
	}
	

}
