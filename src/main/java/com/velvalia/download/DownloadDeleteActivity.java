/*
 * Lets the user tick download entries and delete them through the download service. The activity
 * binds the service, and once connected it queries every download row, marks each _id as unticked
 * in a static map and shows the rows through a cursor adapter. The adapter reads the same map to
 * draw each check mark and tags each row with its _id, which the item click uses to toggle that
 * entry. Delete asks the service to remove each ticked id and then rebuilds the list.
 */
package com.velvalia.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.R;
import com.velvalia.utils.Debug;

import java.util.HashMap;
import java.util.Iterator;

public class DownloadDeleteActivity extends Activity implements  DownloadConsts {

	private final String TAG = "DownloadDeleteActivity";

	private Context mContext;
	private DownloadServiceControl mServiceControl;
	private TextDeleteAdapter mAdapter;
	private Cursor mCursor;
	private SQLiteDatabase mDB;

	private ListView mListView;

	// 多选
	private static HashMap<Integer, Boolean> mSelections;

	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			Debug.i(TAG, "Service disConn");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The list is built only once the binder exists, since deletion goes through it.
			mServiceControl = (DownloadServiceControl) service;
			setListAdapter();

			Debug.i(TAG, "Service Conn");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_delete_list);

		mContext = getApplicationContext();

		// The map is created before binding because onServiceConnected fills it through
		// setListAdapter.
		mSelections = new HashMap<Integer, Boolean>();
		Intent intent = new Intent(mContext, DownloadService.class);
		startService(intent);
		bindService(intent, serviceConn, BIND_AUTO_CREATE);

		DownloadDBHelper dbh = new DownloadDBHelper(mContext);
		mDB = dbh.getWritableDatabase();

		mListView = (ListView) findViewById(R.id.id_text_delete_list);
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

				if (mSelections != null) {

					// The tag is the _id set in bindView, and setListAdapter or bindView has
					// already put an entry for it, so the lookup finds a value.
					int key = (Integer) item.getTag();
					boolean isSelection = mSelections.get(key);
					mSelections.put(key, !isSelection);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		Button selectAll = (Button) findViewById(R.id.id_text_delete_select);
		Button delete = (Button) findViewById(R.id.id_text_delete_delete);
		Button back = (Button) findViewById(R.id.id_text_delete_back);

		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAll();
				mAdapter.notifyDataSetChanged();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteText();
				// Rebuilding re-queries the table, so deleted rows disappear and every remaining
				// row is reset to unticked.
				setListAdapter();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindService(serviceConn);
		if (mCursor != null) {
			mCursor.close();
		}
		if (mDB != null) {
			mDB.close();
		}

		// The item click listener checks for null before touching the map.
		mSelections.clear();
		mSelections = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mServiceControl != null) {
			setListAdapter();
		}
	}

	/**
	 * Ticks every id in the map, which holds the ids added while rows were listed and bound.
	 */
	private void selectAll() {

		Iterator<Integer> it = mSelections.keySet().iterator();
		while (it != null && it.hasNext()) {

			int id = it.next();
			mSelections.put(id, true);
		}
	}

	/**
	 * Deletes only entries ticked true, and deletes nothing while the service is not yet bound.
	 */
	private void deleteText() {

		Iterator<Integer> it = mSelections.keySet().iterator();
		while (it != null && it.hasNext()) {

			int id = it.next();
			boolean selection = mSelections.get(id);

			if (selection && mServiceControl != null) {

				// Passes the download _id, because the map keys are ids.
				mServiceControl.deleteDownload(id);
			}
		}
	}

	private void setListAdapter() {

		if (mCursor != null) {
			mCursor.close();
		}

		mAdapter = null;
		mCursor = mDB.query(DownloadDBHelper.TABLE_DOWNLOAD_LIST, null, null, null, null, null, null);

		// Walks the cursor to the end to reset each row's tick to false; the adapter positions the
		// cursor itself for each row, so this walk does not affect what is displayed.
		while (mCursor != null && mCursor.moveToNext()) {
			int key = mCursor.getInt(0);
			mSelections.put(key, false);
		}

		mAdapter = new TextDeleteAdapter(this, R.layout.download_delete_item, mCursor);
		mListView.setAdapter(mAdapter);
	}

	private static class TextDeleteAdapter extends SimpleCursorAdapter {

		public TextDeleteAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, new String[] {}, new int[] {});
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			ImageView selection = (ImageView) view.findViewById(R.id.id_text_delete_item_selection);
			TextView name = (TextView) view.findViewById(R.id.id_text_delete_item_name);

			int key = cursor.getInt(0);
			String strName = cursor.getString(cursor.getColumnIndex(DownloadDBHelper.COLUMN_NAME));
			int position = cursor.getPosition();

			boolean isChecked = false;
			// A row missing from the map is added unticked so that a later item click finds an
			// entry.
			if (mSelections.get(key) == null) {
				isChecked = false;
				mSelections.put(key, isChecked);
			} else {
				isChecked = mSelections.get(key);
			}

			// 显示文本示排版，选中是显示对号
			if (isChecked) {
				selection.setImageResource(R.drawable.btn_check_on);
			} else {
				selection.setImageResource(R.drawable.btn_check_off);
			}
			name.setTextColor(0xff000000);
			name.setText(strName);

			// 显示文本交叉排版
			if (position % 2 == 0) {
				view.setBackgroundColor(0x886495ed);
			} else {
				view.setBackgroundColor(0x8887cefa);
			}

			view.setTag(key);
		}
	}
}
