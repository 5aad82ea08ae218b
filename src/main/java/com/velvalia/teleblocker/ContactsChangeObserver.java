/*
 * Keeps DatabaseTools.mContactsData, a number-to-name map, in step with the phone's contacts:
 * every contacts change rebuilds it from ContactsControl.getAllNumbers.
 */
package com.velvalia.teleblocker;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.velvalia.teleblocker.database.DatabaseTools;

import java.util.HashMap;

public class ContactsChangeObserver extends ContentObserver{
	
	private Context mContext;
	
	public ContactsChangeObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		getContactsData(mContext);
	}
	
	public static void getContactsData(Context context){
		// The old map is replaced before querying, so a null cursor leaves an empty map; a number
		// listed twice keeps the name from its last row.
		DatabaseTools.mContactsData = new HashMap<String, String>();
		// 读出联系人信息放到Map中，方便今后使用
		ContactsControl contactsControl = new ContactsControl(context);
		Cursor cursor = contactsControl.getAllNumbers();
		if(cursor == null)
		{
			return;
		}
		while(cursor.moveToNext())
		{
			String number = cursor.getString(cursor.getColumnIndex(contactsControl.COLUMN_PHONE_NUMBER));
			String contactName = cursor.getString(cursor.getColumnIndex(contactsControl.COLUMN_PHONE_NAME));

			DatabaseTools.mContactsData.put(number, contactName);
		}
		cursor.close();
	}
}
