/*
 * Lists the rows of the block table chosen by the "Block_Type" extra and re-queries it whenever a
 * TELE_BLOCK broadcast arrives. onCreate derives the rule type from the block type, sets the
 * title, and wires up the clear-all button and the long-press menu. refresh and onDestroy share
 * the mDB and mCursor fields. The menu actions are: delete the row, remove a matching number rule,
 * add to the allow list, call back, or reply by SMS.
 */
package com.velvalia.teleblocker.filterdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalia.teleblocker.ContactsControl;
import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;

import java.util.HashMap;

/**
 * 显示黑白名单中的电话或者短信
 */
public class TeleDetailActivity extends Activity {
	/**
	 * 根据广播来更新列表内容
	 */
	private final String TELEPHONY_BLOCK_ACTION = "com.velvalia.teleblocker.TELE_BLOCK";

	/**
	 * Any broadcast with TELEPHONY_BLOCK_ACTION re-runs refresh so the list stays current while
	 * the screen is open; onCreate registers it and onDestroy unregisters it.
	 */
	BroadcastReceiver blockReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// 根据广播更新列表内容
			refresh();
			
		}
		
	};

	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;

	private Cursor mCursor;

	private TeleAdapter mAdapter;

	private Context mContext;

	/**
	 * Threshold compared with the parsed Build.VERSION.SDK in replyBySMS to choose between the two
	 * smsto prefixes below.
	 */
	public final int SDK_VERSION_2_1 = 7;

	// Constants for replying to SMS
	private final String URI_SMS_TO_16 = "smsto://";
	private final String URI_SMS_TO_21 = "smsto:";
	private final String KEY_SMS_BODY = "sms_body";

	// 黑名单或者短信的类型
	private int mBlock_type;
	/**
	 * Derived in onCreate: block types 0 and 1 both map to rule table 0, and any higher type n
	 * maps to n-1, e.g. block type 3 gives rule type 2.
	 */
	private int mRule_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_view);

		// 保存上下文
		mContext = this;
		
		// 注册广播
		IntentFilter filter = new IntentFilter(TELEPHONY_BLOCK_ACTION);
		// Registration comes before the Block_Type check, so the early finish below still leaves a
		// receiver that onDestroy unregisters.
		registerReceiver(blockReceiver, filter);

		// get block type from intent
		mBlock_type = getIntent().getIntExtra("Block_Type", -1);
		// A missing extra reads as -1; returning here keeps -1 from being used as an index into
		// the string and table arrays.
		if (mBlock_type < 0) {
			finish();
			return;
		} else if (mBlock_type < 2) {
			mRule_type = 0;
		} else {
			mRule_type = mBlock_type - 1;
		}

		// Set title string
		TextView title = (TextView) findViewById(R.id.id_blacklist_title);
		String[] listContent = getResources().getStringArray(
				R.array.filter_detail_content);
		// The title is the entry text before its first "(", e.g. "Calls (x)" becomes "Calls " with
		// the trailing space kept; an entry without "(" is shown whole.
		int nEndPos = listContent[mBlock_type].indexOf("(");
		if (nEndPos != -1) {
			title.setText(listContent[mBlock_type].substring(0, nEndPos));
		} else {
			title.setText(listContent[mBlock_type]);
		}

		// Add Click Listener to delete all items in list view
		TextView clear = (TextView) findViewById(R.id.id_blacklist_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(R.string.dialog_title_clear_tele)
						.setMessage(R.string.dialog_message_clear_tele)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Deletes every row of this block type's table, then
										// closes the screen instead of refreshing an empty list.
										DatabaseTools.clearAllTeleBlacklist(
												mContext, mBlock_type);
										finish();
										Toast.makeText(
												mContext,
												R.string.filter_details_toast_del_all,
												Toast.LENGTH_SHORT).show();
									}

								}).setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();
			}
		});

		// get list view to show black or white list
		ListView blacklist = (ListView) findViewById(R.id.id_blacklist_list);

		mDBHelper = new DatabaseHelper(mContext);

		// refresh needs mDBHelper, so the helper must be created first.
		refresh();

		blacklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View item,
					int position, long id) {

				// get the db id of list item
				final int db_id = (Integer) item.getTag();

				// dialog with menu items
				String[] menus = mContext.getResources().getStringArray(
						R.array.tele_menu_names);

				// get name of item
				TextView nameView = (TextView) item
						.findViewById(R.id.id_tele_item_name);
				final String phoneNumber = nameView.getTag().toString();
				// For numbers starting with '0' the last menu name is dropped, which hides the
				// action with the highest index; the tag must be non-empty, since charAt(0) throws
				// on an empty string.
				if (phoneNumber.charAt(0) == '0') {
					String[] tempStrArray = new String[menus.length - 1];
					System.arraycopy(menus, 0, tempStrArray, 0,
							tempStrArray.length);
					menus = tempStrArray;
				}

				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(R.string.filter_details_dialog_menu)
						.setItems(menus, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TextView nameView = (TextView) item
										.findViewById(R.id.id_tele_item_name);
								String number = nameView.getTag().toString();

								// Menu indexes map to actions: 0 deletes the row and re-queries, 1
								// removes the number rule, 2 adds to the allow list, 3 calls, 4
								// replies by SMS.
								if (which == 0) {
									deleteTele(db_id);
									refresh();
								} else if (which == 1) {
									// count is the total rows deleted across both the plain number
									// and its "+86" form, so 0 means no number rule matched.
									int count = removeRule(mRule_type, number);
									if (count <= 0) {
										Toast.makeText(
												mContext,
												R.string.filter_details_toast_no_this_num,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												mContext,
												R.string.filter_details_toast_have_del,
												Toast.LENGTH_SHORT).show();
									}
								} else if (which == 2) {
									addToAllowList(number);
								} else if (which == 3) {
									callBack(number);
								} else if (which == 4) {
									replyBySMS(number);
								}

							}
						}).create();
				dialog.show();

				// Returns false, so the long click is not reported as consumed.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(blockReceiver);

		if (mCursor != null) {
			mCursor.close();
		}

		// Only onDestroy closes mDB; refresh reopens it through the helper on each call.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
	}

	/*
	 * Refresh view of block list
	 */
	private void refresh() {
		ListView blacklist = (ListView) findViewById(R.id.id_blacklist_list);

		// mBlock_type picks both the table here and the title entry, so the two arrays must stay
		// aligned by index.
		String tableName = DatabaseHelper.BLOCK_TABLE_NAME[mBlock_type];

		mDB = mDBHelper.getWritableDatabase();
		// The adapter set below replaces the one on the previous cursor.
		if (mCursor != null) {
			mCursor.close();
		}
		// Newest-first only if column 3 holds an increasing value; rows are sorted by it
		// descending.
		String orderBy = DatabaseHelper.PHONE_COLUMN_NAME[3] + " desc";
		mCursor = mDB.query(tableName, null, null, null, null, null, orderBy);
		TextView labelTips = (TextView) findViewById(R.id.id_blacklist_none_tips);
		// An empty table shows the "no content" hint; any rows clear it.
		if (mCursor.getCount() == 0) {
			labelTips.setText(R.string.filter_detail_str_toast_none_content);
		} else {
			labelTips.setText("");
		}
		// Each refresh gives the adapter a fresh, empty name map.
		HashMap<String, String> names = new HashMap<String, String>();
		mAdapter = new TeleAdapter(mContext,
				R.layout.blacklist_tele_list_item, mCursor, names, mRule_type,
				mBlock_type);
		blacklist.setAdapter(mAdapter);
	}

	private void deleteTele(final int id) {
		// The helper hands back the same database object that mDB holds, so closing it here also
		// closes mDB; the refresh that follows reopens it.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String table = DatabaseHelper.BLOCK_TABLE_NAME[mBlock_type];
		// Deletes by column 0, e.g. id 12 gives the selection "<column0>=12".
		String selection = DatabaseHelper.PHONE_COLUMN_NAME[0] + "=" + id;
		db.delete(table, selection, null);
		db.close();
	}

	private int removeRule(final int rule_type, final String number) {
		// A database of its own: closing it below leaves mDB, under the list's cursor, open.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		String table = DatabaseHelper.RULE_TABLE_NAME[mRule_type];
		// Matches only rows whose column 1 is 0, the number type that AddNewActivity inserts, and
		// whose column 2 equals the number.
		String selection = DatabaseHelper.RULE_COLUMN_NAME[1]
				+ " = 0 and "
				+ DatabaseHelper.RULE_COLUMN_NAME[2]
				+ " = ?";
		int count = db.delete(table, selection, new String[] { number });
		// 判断前缀
		count += db.delete(table, selection, new String[] { "+86" + number });
		db.close();
		return count;
	}

	private void addToAllowList(String number) {
		ContactsControl cc = new ContactsControl(mContext);
		String name = "";
		// 查询联系人中是否包含该号码
		ContentResolver mPeopleContacts = mContext.getContentResolver();
		String selection = cc.COLUMN_PHONE_NUMBER + "=?";
		// Looks up a contact by exact number; the first match supplies the name, and no match or a
		// null cursor leaves it "".
		Cursor phoneCursor = mPeopleContacts.query(cc.CONTACTS_PHONE_URI, null,
				selection, new String[] { number }, null);
		if (phoneCursor != null && phoneCursor.moveToNext()) {
			name = phoneCursor.getString(phoneCursor
					.getColumnIndex(cc.COLUMN_PHONE_NAME));
		}
		if (phoneCursor != null) {
			phoneCursor.close();
		}

		// 3: 白名单规则表
		DatabaseTools.insertRule(mContext, 3, 0, number, name);
	}

	private void callBack(final String number) {
		// An empty number starts nothing; otherwise ACTION_CALL places the call directly, which
		// needs the CALL_PHONE permission.
		if (!"".equals(number)) {
			Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel://" + number));
			startActivity(myIntentDial);
		}
	}

	private void replyBySMS(final String number) {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		} catch (NumberFormatException nfe) {
			// no op
		}

		Uri smsToUri;
		if (sdkVersion >= SDK_VERSION_2_1) {
			smsToUri = Uri.parse(URI_SMS_TO_21 + number);
		} else {
			smsToUri = Uri.parse(URI_SMS_TO_16 + number);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// An empty sms_body extra opens the composer with no text.
		intent.putExtra(KEY_SMS_BODY, "");
		startActivity(intent);
	}

}
