/*
 * Lists the rules in the rule table chosen by the "keyRule" extra (0 to 3, each with its own
 * title) and re-queries it in every onResume. Returning from the add, import or edit screens
 * therefore shows their changes. Tapping a row opens AddNewActivity in edit mode with that row's
 * id, type and content. A long press offers delete, the options menu opens the import and add
 * screens, and the clear button deletes every rule. getRuleData, frushView, the click handlers and
 * onDestroy share the mDB and mCursor fields.
 */
package com.velvalia.teleblocker.filtergroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;

/**
 * 该类用于显示黑名单、白名单、短信关键字和电话号码归属地
 * <p/>
 * 显示的时候根据规则类型(keyRule)来区分该类用于显示什么
 */
public class BlackListActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final String TAG = "BlackListActivity";
	/**
	 * 保存当前类的引用
	 */
	private Context mContext;

	private ListView mListView;

	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;

	private Cursor mCursor;

	private int mRule_type;

	private final int MENU_ID_IMPORT = 0;
	private final int MENU_ID_ADD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_view);

		mContext = this;
		mDBHelper = new DatabaseHelper(mContext);
		// Opened here, though each frushView reassigns mDB through getRuleData.
		mDB = mDBHelper.getWritableDatabase();

		mRule_type = getIntent()
				.getIntExtra("keyRule", -1);

		// With finish called in onCreate, the system skips onStart and onResume, so frushView
		// never runs with -1; the rest of onCreate still runs.
		if (mRule_type < 0) {
			finish();
		}

		TextView labelTitle = (TextView) findViewById(R.id.id_blacklist_title);
		if (0 == mRule_type) {
			labelTitle
					.setText(getText(R.string.main_str_filter_details_label_tel_sms));
		} else if (1 == mRule_type) {
			labelTitle
					.setText(getText(R.string.main_str_filter_details_label_tel));
		} else if (2 == mRule_type) {
			labelTitle
					.setText(getText(R.string.main_str_filter_details_label_sms));
		} else if (3 == mRule_type) {
			labelTitle
					.setText(getText(R.string.main_str_filter_details_label_white));
		} 

		mListView = (ListView) findViewById(R.id.id_blacklist_list);

		// mCursor is still null at this point; onResume calls frushView, which sets an adapter
		// over the real cursor.
		mListView.setAdapter(new BlackListAdapter(mContext, mCursor,
				R.layout.filter_group_black_list_item));
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// 用来显示Zero部分的提示语
		TextView mLabelTips = (TextView) findViewById(R.id.id_blacklist_tips);
		mLabelTips.setText(R.string.filter_group_str_black_title);

		// 用来显示删除全部按钮的Label
		Button mLabelDelAll = (Button) findViewById(R.id.id_blacklist_clear);
		mLabelDelAll.setOnClickListener(new View.OnClickListener() {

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
										// Unlike the block-detail screen, this stays open and
										// re-queries so the empty hint appears.
										DatabaseTools.clearAllRules(mContext,
												mRule_type);
										Toast.makeText(
												mContext,
												R.string.filter_group_str_toast_del_all,
												Toast.LENGTH_SHORT).show();
										frushView();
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
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-queries on every return to the screen so rows added or edited elsewhere appear.
		frushView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mCursor != null) {
			mCursor.close();
		}

		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_IMPORT, 0,
				R.string.filter_group_str_menu_import);
		menu
				.add(Menu.NONE, MENU_ID_ADD, 1,
						R.string.filter_group_str_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_IMPORT:
			Intent importIntent = new Intent(this, MenuImportActivity.class);
			// Each child screen receives keyRule so it writes to the same rule table.
			importIntent
					.putExtra("keyRule", mRule_type);
			startActivity(importIntent);
			break;
		case MENU_ID_ADD:
			Intent addIntent = new Intent(this, MenuAddActivity.class);
			addIntent
					.putExtra("keyRule", mRule_type);
			startActivity(addIntent);
			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View item,
			int position, long id) {
		// mCursor backs the adapter, so positions match; the indexes assume the table's column
		// order of 0 id, 1 type and 2 content, since the query projects all columns.
		mCursor.moveToPosition(position);
		String content = mCursor.getString(2);
		int updateId = mCursor.getInt(0);
		int type = mCursor.getInt(1);
		// 0 号码，1 关键字，2 归属地
		if (type == 0) {
			intentToUpdate(0, content, updateId);
		} else if (1 == type) {
			intentToUpdate(1, content, updateId);
		} else if (2 == type) {
			intentToUpdate(2, content, updateId);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View item, int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.filter_group_str_long_chick_menu);

		mCursor.moveToPosition(position);
		// The id is read now because a re-query can close and replace mCursor before the user
		// picks the menu item.
		final int dbId = mCursor.getInt(0);

		builder.setItems(new String[] { getString(R.string.filter_group_str_del) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteData(dbId);
						frushView();
					}
				});
		AlertDialog alert = builder.create();

		alert.show();

		// Returning true consumes the long press, so onItemClick does not also open the edit
		// screen.
		return true;
	}

	private void intentToUpdate(final int updateEvent, final String content,
			final int updateId) {
		Intent updateIntent = new Intent(this, AddNewActivity.class);
		updateIntent.putExtra("addNewEvent", updateEvent);
		updateIntent.putExtra("UpdateId", updateId);
		// 1: 编辑已有规则
		updateIntent.putExtra("dbEvent", 1);
		updateIntent.putExtra("showContent", content);
		updateIntent.putExtra("keyRule", mRule_type);
		startActivity(updateIntent);
	}

	/**
	 * 从数据库的规则表中获取显示数据
	 * 
	 * @param rule_type
	 *            在数据库中的规则类型表
	 * 
	 * @return Cursor 从数据库中获取到的Cursor型数据
	 */
	private Cursor getRuleData(int rule_type) {
		String tableName = DatabaseHelper.RULE_TABLE_NAME[rule_type];
		mDB = mDBHelper.getWritableDatabase();
		// Rows are sorted descending by column 4 of the rule table.
		String orderBy = DatabaseHelper.RULE_COLUMN_NAME[4] + " desc";
		// Sets mCursor itself as well as returning it; frushView must close the old cursor before
		// calling this.
		mCursor = mDB.query(tableName, null, null, null, null, null, orderBy);
		return mCursor;
	}

	/**
	 * 更新显示
	 */
	protected void frushView() {
		// Each call queries again and sets a new adapter, closing the previous cursor. An empty
		// table shows the hint to use the menu.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = getRuleData(mRule_type);
		TextView labelTips = (TextView) findViewById(R.id.id_blacklist_none_tips);
		// An empty table shows the hint to use the menu; any rows clear it.
		if (mCursor.getCount() == 0) {
			labelTips.setText(R.string.filter_group_str_toast_click_menu);
		} else {
			labelTips.setText("");
		}
		mListView.setAdapter(new BlackListAdapter(mContext, mCursor,
				R.layout.filter_group_black_list_item));
	}

	private void deleteData(final int id) {
		// The helper hands back the same database object as mDB, so this close also closes mDB;
		// frushView reopens it through getRuleData.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String table = DatabaseHelper.RULE_TABLE_NAME[mRule_type];
		// Deletes by column 0, e.g. id 7 gives the selection "<column0>=7".
		String selection = DatabaseHelper.RULE_COLUMN_NAME[0] + "=" + id;
		db.delete(table, selection, null);
		db.close();
	}

}
