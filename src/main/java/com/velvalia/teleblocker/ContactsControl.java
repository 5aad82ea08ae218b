/*
 * Wraps contacts queries so callers work with either the old Contacts provider or the newer
 * contacts provider: the constructor picks URIs and column names from the running SDK level, and
 * the query methods use those public fields. Callers such as ContactsChangeObserver read column
 * names back from the same instance to index cursor columns. Lookup methods store their filter in
 * mSelection and mSelectionArgs, and those fields persist across calls on the same instance.
 */
package com.velvalia.teleblocker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.util.Log;

public class ContactsControl {
	@SuppressWarnings("unused")
	private static final String TAG = "ContactsControl";
	// sdk版本号 1.5对应为3
	public final int SDK_VERSION_2_2 = 8;
	public final int SDK_VERSION_2_1 = 7;
	public final int SDK_VERSION_2_0 = 5;
	public final int SDK_VERSION_1_6 = 4;
	public final int SDK_VERSION_1_5 = 3;
	// 联系人 uri
	private final String CONTACTS_CONTENT_URI = "content://com.android.contacts/contacts";
	private final String CONTACTS__ID = "_id";
	private final String CONTACTS_DISPLAY_NAME = "display_name";
	private final String CONTACTS_CUSTOM_RINGTONE = "custom_ringtone";
	
	// 联系人号码
	private final String CONTACTS_PHONE_CONTENT_URI = "content://com.android.contacts/data/phones";
	private final String CONTACTS_PHONE_CONTACT_ID = "contact_id";
	private final String CONTACTS_PHONE_DISPLAY_NAME = "display_name";
	private final String CONTACTS_PHONE_NUMBER = "data1";
	// 头像
	private final String CONTACTS_DATA_CONTENT_URI = "content://com.android.contacts/data";
	private final String CONTACTS_DATA_RAW_CONTACT_ID = "raw_contact_id";
	private final String CONTACTS_DATA_PHOTO = "data15";
	
	/**
	 * Defaults match the old Contacts API and stay in use unless the constructor switches to the
	 * newer names.
	 */
	public String COLUMN_ID = "_id";
	public String COLUMN_NAME = "name";
	public String COLUMN_RINGTONE = "custom_ringtone";
	public String COLUMN_PHONE_ID = "person";
	public String COLUMN_PHONE_NAME = "name";
	public String COLUMN_PHONE_NUMBER = "number";	
	public String COLUMN_PHOTO_ID = "person";
	public String COLUMN_PHOTO_PHOTO = "data";
	/**
	 * Empty for the old API; on the newer one it begins with AND, so it can only follow an
	 * existing condition.
	 */
	public String COLUMN_PHOTO_SELECTION = "";
	public Uri CONTACTS_PEOPLE_URI = Contacts.People.CONTENT_URI;
	public Uri CONTACTS_PHONE_URI = Contacts.Phones.CONTENT_URI;
	public Uri CONTACTS_PHOTO_URI = Contacts.Photos.CONTENT_URI;

	private Context mContext;

	private String[] mProjection = null;

	private String mSelection = null;

	private String[] mSelectionArgs = null;

	public ContactsControl(Context context) {
		mContext = context;
		
		// Falls back to 3 if Build.VERSION.SDK is not a plain integer, which keeps the old API.
		int sdkVersion = SDK_VERSION_1_5;
		try
		{
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		}
		catch(NumberFormatException e)
		{
			
		}
		
		Log.i(TAG, "SDK VERSION " + sdkVersion);
		// Levels 3, 4 and every level not listed, such as 6 or 9, keep the old Contacts URIs. In
		// the newer scheme the phone number lives in the data1 column of the phones URI.
		switch(sdkVersion)
		{
		case SDK_VERSION_1_5:
		case SDK_VERSION_1_6:
			CONTACTS_PEOPLE_URI = Contacts.People.CONTENT_URI;
			CONTACTS_PHONE_URI = Contacts.Phones.CONTENT_URI;
			CONTACTS_PHOTO_URI = Contacts.Photos.CONTENT_URI;
			break;
		case SDK_VERSION_2_0:
		case SDK_VERSION_2_1:
		case SDK_VERSION_2_2:	
			CONTACTS_PEOPLE_URI = Uri.parse(CONTACTS_CONTENT_URI);
			COLUMN_ID = CONTACTS__ID;
			COLUMN_NAME = CONTACTS_DISPLAY_NAME;
			COLUMN_RINGTONE = CONTACTS_CUSTOM_RINGTONE;
			
			CONTACTS_PHONE_URI = Uri.parse(CONTACTS_PHONE_CONTENT_URI);
			COLUMN_PHONE_ID = CONTACTS_PHONE_CONTACT_ID;
			COLUMN_PHONE_NAME = CONTACTS_PHONE_DISPLAY_NAME;
			COLUMN_PHONE_NUMBER = CONTACTS_PHONE_NUMBER;
			
			CONTACTS_PHOTO_URI = Uri.parse(CONTACTS_DATA_CONTENT_URI);
			COLUMN_PHOTO_ID = CONTACTS_DATA_RAW_CONTACT_ID;
			COLUMN_PHOTO_PHOTO = CONTACTS_DATA_PHOTO;
			COLUMN_PHOTO_SELECTION = "AND mimetype == 'vnd.android.cursor.item/photo'";
			break;
		default:
			CONTACTS_PEOPLE_URI = Contacts.People.CONTENT_URI;
			CONTACTS_PHONE_URI = Contacts.Phones.CONTENT_URI;
			CONTACTS_PHOTO_URI = Contacts.Photos.CONTENT_URI;
			break;
		}
	}

	public Cursor getAllContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// Uses the current mSelection: null on a fresh instance, so every row, but after a by-name
		// or by-number lookup it still holds that lookup's filter.
		return resolver.query(CONTACTS_PEOPLE_URI, mProjection, mSelection,
				mSelectionArgs, null);
	}

	public Cursor getAllNumbers() {
		ContentResolver resolver = mContext.getContentResolver();
		return resolver.query(CONTACTS_PHONE_URI, mProjection, mSelection,
				mSelectionArgs, null);
	}

	public Cursor getContactsByName(String strName) {

		ContentResolver resolver = mContext.getContentResolver();

		// Overwrites the shared filter fields, which later getAllContacts or getAllNumbers calls
		// on this instance will also apply.
		mSelectionArgs = new String[] { strName };
		mSelection = COLUMN_NAME + "=?";

		// Make the query.
		return resolver.query(CONTACTS_PEOPLE_URI, // The content URI
				mProjection, // The columns to return for each row
				mSelection, // Selection criteria
				mSelectionArgs, // Selection criteria
				null); // The sort order for the returned rows

	}
	
	public Cursor getContactsByNumber(String strNumber) {
		
		ContentResolver resolver = mContext.getContentResolver();
		
		mSelectionArgs = new String[] { String.valueOf(strNumber) };
		mSelection = COLUMN_PHONE_NUMBER + "==?";
		// Step one finds phone rows with exactly this number; step two looks up people by the name
		// on the first of them. Example: 5551234 matching a row named Ann returns every person
		// named Ann.
		Cursor cursor = resolver.query(CONTACTS_PHONE_URI, // The content URI
				mProjection, // The columns to return for each row
				mSelection, // Selection criteria
				mSelectionArgs, // Selection criteria
				null); // The sort order for the returned rows
		
		// 如果号码存在，由号码找人名
		if(cursor != null && cursor.moveToNext())
		{
			String strName = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NAME));
			cursor.close();
			
			mSelectionArgs = new String[] { String.valueOf(strName) };
			mSelection = COLUMN_NAME + "==?";
			cursor = resolver.query(CONTACTS_PEOPLE_URI, // The content URI
					mProjection, // The columns to return for each row
					mSelection, // Selection criteria
					mSelectionArgs, // Selection criteria
					null); // The sort order for the returned rows
			// The caller owns and must close this cursor; null means no phone row matched or the
			// first query gave no cursor.
			return cursor;
		}
		else
		{
			if(cursor != null)
			{
				cursor.close();
			}
			return null;
		}
	}

	public Cursor query(Uri contentUri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder)
	{
		ContentResolver resolver = mContext.getContentResolver();
		return resolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
	}

}
