/*
 * Shows every row of the download table as a list whose progress and state text are redrawn twice
 * a second, and lets the user start, pause or install a download by tapping it. The activity
 * starts and binds the download service and opens the download database. Once the binder arrives,
 * it builds a cursor adapter and starts a handler message that keeps rescheduling itself. The
 * adapter combines file sizes on disk with each download's live state from the service. Leaving
 * through the exit dialog stops the service; leaving through the back button keeps it running.
 */
package com.velvalia.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.R;
import com.velvalia.utils.Debug;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;

public class DownloadControlActivity extends Activity implements View.OnClickListener, DownloadConsts {

	private final String TAG = "DownloadControlActivity";

	/** 刷新列表显示 */
	private final int MSG_FRUSH_PROGRESS = 1;
	/** 延时时间 */
	private final int DELAY_TIME = 500;

	private Context mContext;

	/** 提示是否退出对话框 */
	private final int ID_DIALOG_EXIT = 0;

	private ListView mListView;
	private DownloadCursorAdapter mAdapter;
	private Cursor mCursor;
	private DownloadServiceControl mDownloadService;
	private SQLiteDatabase mDB;
	/**
	 * Set to true only by the exit dialog's confirm button and to false by the back button;
	 * onDestroy stops the service only when it is true.
	 */
	private boolean mDestroyService;

	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Debug.i(TAG, "download service disConn");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly, so the bound service must return an object implementing
			// DownloadServiceControl.
			mDownloadService = (DownloadServiceControl) service;
			// The adapter needs both the binder and an open database; the first message sent here
			// starts the refresh loop in mHandler.
			if (mDB != null && mDB.isOpen()) {
				setListAdapter();
				mHandler.sendEmptyMessage(MSG_FRUSH_PROGRESS);
			}

			Debug.i(TAG, "download service Conn");
		}
	};

	private Handler mHandler = new Handler() {
		// Each message redraws all visible rows, queues the next redraw after DELAY_TIME and
		// advances the frame counter behind the animated dots; onDestroy removes the pending
		// message to end the loop.
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessageDelayed(MSG_FRUSH_PROGRESS, DELAY_TIME);
			mAdapter.addFrame();
		};
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_progress);
		setTitle(R.string.str_download_label);

		mContext = getApplicationContext();
		// Starting the service before binding keeps it alive after this activity unbinds, so
		// downloads continue when the user goes back.
		Intent intent = new Intent(mContext, DownloadService.class);
		startService(intent);
		bindService(intent, serviceConn, BIND_AUTO_CREATE);

		DownloadDBHelper dbh = new DownloadDBHelper(mContext);
		mDB = dbh.getWritableDatabase();

		TextView label = (TextView) findViewById(R.id.id_download_lable);
		mListView = (ListView) findViewById(R.id.id_download_list);

		label.setText(R.string.str_download_label);

		Button btnBack = (Button) findViewById(R.id.id_btn_download_back);
		btnBack.setOnClickListener(this);

		Button btnExit = (Button) findViewById(R.id.id_btn_download_exist);
		btnExit.setOnClickListener(this);

		Button btnDelete = (Button) findViewById(R.id.id_btn_download_delete);
		btnDelete.setOnClickListener(this);

		mListView.setItemsCanFocus(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long view_id) {

				// Maps the clicked list position to the row _id recorded in bindView, then reads
				// that row's saved file path.
				int id = mAdapter.getDownloadId(position);
				String where = DownloadDBHelper.COLUMN_ID + " = " + id;
				Cursor cur = mDB.query(DownloadDBHelper.TABLE_DOWNLOAD_LIST, null, where, null, null, null, null);

				String path = "";
				if (cur != null && cur.moveToNext()) {
					path = cur.getString(cur.getColumnIndex(DownloadDBHelper.COLUMN_PATH));
				}
				if (cur != null) {
					cur.close();
				}

				// A download counts as finished when its final file exists. Only a path whose
				// extension is exactly lowercase "apk" goes to the installer: "/x/app.apk" yields
				// "apk" and installs, while "/x/app." is skipped because the dot is the last
				// character. Other finished files do nothing.
				if (!"".equals(path) && new File(path).exists()) {

					String apkExp = "apk";

					int extIndex = path.lastIndexOf(".");
					int strLen = path.length();

					if (extIndex != -1 && extIndex < strLen - 1) {
						String exp = path.substring(extIndex + 1);

						if (apkExp.equals(exp)) {
							DownloadTools.installAPK(mContext, path);
						}
					}

				} else {

					// No final file exists yet, so the tap toggles the download between running
					// and paused in the service.
					mDownloadService.startOrPauseDownload(id);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the list when the user returns, for example from the delete screen, so removed
		// rows disappear; before the first bind, onServiceConnected does this instead.
		if (mDownloadService != null) {
			setListAdapter();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.id_btn_download_exist) {

			showDialog(ID_DIALOG_EXIT);

		} else if (v.getId() == R.id.id_btn_download_back) {

			mDestroyService = false;
			finish();

		} else if (v.getId() == R.id.id_btn_download_delete) {

			Intent intent = new Intent(mContext, DownloadDeleteActivity.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Unbinds first, then calls stopService through the binder only when the user confirmed
		// exit.
		unbindService(serviceConn);
		if (mDestroyService && mDownloadService != null) {
			mDownloadService.stopService();
		}

		if (mCursor != null) {
			mCursor.close();
		}
		if (mDB != null) {
			mDB.close();
		}

		// Removing the pending message ends the refresh loop, so it cannot redraw after the cursor
		// and database are closed.
		mHandler.removeMessages(MSG_FRUSH_PROGRESS);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == ID_DIALOG_EXIT) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.str_download_dialog_exit)
					.setMessage(R.string.str_download_tip_download_exit)
					.setPositiveButton(R.string.str_download_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mDestroyService = true;
							finish();
						}
					})
					.setNegativeButton(R.string.str_download_btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Closes the previous cursor, queries all columns of every download row and installs a new
	 * adapter that holds the current binder; it needs an open database, and rows are filled in
	 * only when the binder is set.
	 */
	private void setListAdapter() {

		if (mCursor != null) {
			mCursor.close();
		}

		mAdapter = null;
		mCursor = mDB.query(DownloadDBHelper.TABLE_DOWNLOAD_LIST, null, null, null, null, null, null);
		mAdapter = new DownloadCursorAdapter(mContext, R.layout.download_item, mCursor, mDownloadService);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Plain holder for one row's widgets; it is filled anew on every bind and never stored on the
	 * view.
	 */
	private static class ViewHolder {
		TextView control;
		TextView nameView;
		TextView progressView;
		ProgressBar progressBar;
	}

	private static class DownloadCursorAdapter extends SimpleCursorAdapter {

		/**
		 * Animation counter, advanced once per refresh and wrapped to 0 on reaching 1000; mFrame %
		 * 3 gives 0, 1 or 2 trailing dots.
		 */
		private int mFrame;

		/**
		 * Suffix of the partial file, whose length on disk measures progress before the final file
		 * exists.
		 */
		private final String TEMP_EXP = ".tmp";

		/**
		 * Maps list position to row _id and is filled as rows are bound, so only positions already
		 * bound have an entry.
		 */
		private HashMap<Integer, Integer> mMapIds;
		private DownloadServiceControl mDownloadService;

		public DownloadCursorAdapter(Context context, int layout, Cursor c, DownloadServiceControl service) {

			super(context, layout, c, new String[] {}, new int[] {});

			mDownloadService = service;
			mMapIds = new HashMap<Integer, Integer>();
		}

		public int getDownloadId(int position) {
			return mMapIds.get(position);
		}

		public void addFrame() {
			mFrame++;
			if (mFrame >= 1000) {
				mFrame = 0;
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			ViewHolder holer = new ViewHolder();
			// Column 0 is _id, because the query requests all columns and _id is the first column
			// of the table.
			int id = cursor.getInt(0);
			String path = cursor.getString(cursor.getColumnIndex(DownloadDBHelper.COLUMN_PATH));
			String name = cursor.getString(cursor.getColumnIndex(DownloadDBHelper.COLUMN_NAME));
			long fileSize = cursor.getLong(cursor.getColumnIndex(DownloadDBHelper.COLUMN_SIZE));

			holer.control = (TextView) view.findViewById(R.id.id_download_item_switch);
			holer.nameView = (TextView) view.findViewById(R.id.id_download_item_name);
			holer.progressView = (TextView) view.findViewById(R.id.id_download_item_progress);
			holer.progressBar = (ProgressBar) view.findViewById(R.id.id_download_item_progressbar);

			view.setTag(id);

			int position = cursor.getPosition();
			mMapIds.put(position, id);

			// Without a binder no row text is set, so the row keeps whatever its layout or an
			// earlier bind left there.
			if (mDownloadService != null) {

				holer.nameView.setText(name);
				// An existing final file means complete, whatever state the service reports.
				if (new File(path).exists()) {

					// 下载完成
					holer.control.setText(R.string.str_download_open);
					holer.progressView.setText(R.string.str_download_state_competion);
					holer.progressBar.setProgress(100);

				} else {

					int progress = 0;
					// Percent from the partial file: with size 2048 and a 512-byte .tmp file, 512
					// * 100 / 2048 = 25. The multiplication is done in long before the cast.
					if (fileSize > 0) {
						long fileNow = new File(path + TEMP_EXP).length();
						progress = (int) (fileNow * 100 / fileSize);
					}
					holer.progressBar.setProgress(progress);

					StringBuffer strDot = new StringBuffer();
					int maxDotCount = 3;
					String dot = ".";
					// For mFrame 7 this appends 7 % 3 = 1 dot; the dots cycle as the handler
					// advances mFrame.
					for (int i = 0; i < mFrame % maxDotCount; i++) {
						strDot.append(dot);
					}

					// Live state comes from the service; a null result falls to the final else
					// branch.
					DownloadService.DownloadControl item = mDownloadService.getDownloadControl(id);
					if (item != null) {

						if (item.getDownloadState() == DOWNLOAD_STATE_PAUSE) {

							// 暂停
							holer.control.setText(R.string.str_download_continue);
							holer.progressView.setText(R.string.str_download_state_pause);

						} else if (item.getDownloadState() == DOWNLOAD_STATE_FILE_CANNOT_CREATE) {

							// 文件创建失败
							holer.control.setText(R.string.str_download_begin);
							holer.progressView.setText(R.string.str_download_state_file_cannot_create);

						} else if (item.getDownloadState() == DOWNLOAD_STATE_CONNECTING) {
							// 连接
							holer.control.setText(R.string.str_download_pause);
							String text = context.getString(R.string.str_download_state_connect) + strDot.toString();
							holer.progressView.setText(text);

						} else if (item.getDownloadState() == DOWNLOAD_STATE_RETRY) {
							// 重试
							holer.control.setText(R.string.str_download_pause);
							String text = context.getString(R.string.str_download_state_retry) + strDot.toString();
							holer.progressView.setText(text);

						} else if (item.getDownloadState() == DOWNLOAD_STATE_DOWNLOADING) {

							// 正在下载
							holer.control.setText(R.string.str_download_pause);
							// Shows the done and total counts through lengthToString; for example,
							// now 512 and length 2048 give "512K/2.00M" in an English locale.
							String strProgress = lengthToString(item.now) + "/" +
									lengthToString(item.length);
							holer.progressView.setText(strProgress);

						} else if (item.getDownloadState() == DOWNLOAD_STATE_NO_SPACE) {

							// 空间不足
							holer.control.setText(R.string.str_download_begin);
							String text = context.getString(R.string.str_download_state_no_space);
							holer.progressView.setText(text);
						}

						// When the table stores no size, progress comes from the service's
						// counters instead, and a zero length gives 0 rather than a division by
						// zero.
						if (fileSize == 0) {
							if (item.length != 0) {
								progress = (int) (item.now * 100 / item.length);
							} else {
								progress = 0;
							}
						}
						holer.progressBar.setProgress(progress);

					} else {
						// default,未加入下载
						holer.control.setText(R.string.str_download_begin);
						holer.progressView.setText(R.string.str_download_state_pause);
						holer.progressBar.setProgress(progress);
					}
				}
			}
		}
	}

	/**
	 * Formats with exactly two decimals in the default locale. Values under 1024, negatives
	 * included, print unchanged with "K"; larger values are divided by 1024 and printed with "M",
	 * so 1536 gives "1.50M" in an English locale.
	 */
	private static String lengthToString(long len) {

		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);

		String str;
		if (len < 1024) {
			str = (len) + "K";
		} else {
			float fNum = ((float) len) / 1024;
			str = df.format(fNum) + "M";
		}

		return str;
	}
}
