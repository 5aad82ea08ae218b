/*
 * Runs downloads as a bound and started Android service, with each download keyed by an integer
 * id. Start requests arrive through onStart as an intent extra or through the binder, pass an
 * external-storage check, and then either build a DownloadControl from the database row or toggle
 * an existing control between paused and running. All live controls sit in the static mTaskMap,
 * which the DownloadTask callbacks also edit when a download ends, so the map's size is the task
 * count that caps new starts at MAX_TASK_COUNT. Each change replaces the single notification
 * posted under NOTIFICATION_ID and shows a toast.
 */
package com.velvalia.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.velvalia.teleblocker.R;
import com.velvalia.utils.Debug;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadService extends Service implements DownloadConsts 
{
	/** 调试时的tag名称. */
	private final static String TAG = "DownloadService";
	/**
	 * Every notification from the service and from DownloadControl callbacks uses this one id, so
	 * each new message replaces the previous one and onDestroy can remove it with one cancel.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Set in onCreate to the application context. It is static so that the static DownloadControl
	 * class can build tasks and post notifications, which means it must be set before any control
	 * starts.
	 */
	private static Context mContext;
	/**
	 * Shared map from download id to its control. Entries are added in startDownloadTask and
	 * removed on delete, on successful completion, on a missing path and on destroy. A paused
	 * control stays in the map and keeps counting toward the limit.
	 */
	private static HashMap<Integer, DownloadControl> mTaskMap = new HashMap<Integer, DownloadControl>();
	
	private ServiceBinder mServiceBinder = new ServiceBinder();
			
	/**
	 * Upper bound on the map size, paused entries included, checked only in startDownloadTask.
	 */
	private static final int MAX_TASK_COUNT = 10;

	/**
	 * Toggles a task by its state. Downloading, connecting, retry and cannot-create all lead to
	 * pause; any other state, such as paused or no-space, leads to start. An id with no control
	 * falls through to startDownloadTask, which loads the row from the database and applies the
	 * task limit.
	 */
	private void IStartOrPauseDownload(int id) 
	{
		DownloadControl control = mTaskMap.get(id);
		if (control != null) {
			String name = control.name;
			Debug.i(TAG, "file path:                          " + control.path);

			// The state comes from the live task when one is attached, otherwise from the
			// control's stored state field.
			if (control.getDownloadState() == DOWNLOAD_STATE_DOWNLOADING) {
				// pause current task
				control.pause();
				String strNoti = getString(R.string.str_download_noti_pause);
				strNoti = strNoti.replace("%name%", name);
				DownloadTools.showNotification(mContext, NOTIFICATION_ID,
						getString(R.string.str_download_tip_pause), strNoti);
				Toast.makeText(this, R.string.str_download_tip_pause, Toast.LENGTH_SHORT).show();
			} else if(control.getDownloadState() == DOWNLOAD_STATE_FILE_CANNOT_CREATE){
				control.pause();
				String strNoti = getString(R.string.str_download_noti_pause);
				strNoti = strNoti.replace("%name%", name);
				DownloadTools.showNotification(mContext, NOTIFICATION_ID,
				getString(R.string.str_download_state_file_cannot_create), strNoti);
				Toast.makeText(this,R.string.str_download_state_file_cannot_create, Toast.LENGTH_SHORT).show();
			}else if (control.getDownloadState() == DOWNLOAD_STATE_CONNECTING) {
				control.pause();
				String strNoti = getString(R.string.str_download_noti_pause);
				strNoti = strNoti.replace("%name%", name);
				DownloadTools.showNotification(mContext, NOTIFICATION_ID,
						getString(R.string.str_download_tip_pause), strNoti);
				Toast.makeText(this, R.string.str_download_tip_pause, Toast.LENGTH_SHORT).show();
			} else if (control.getDownloadState() == DOWNLOAD_STATE_RETRY) {
				control.pause();
				String strNoti = getString(R.string.str_download_noti_pause);
				strNoti = strNoti.replace("%name%", name);
				DownloadTools.showNotification(mContext, NOTIFICATION_ID,
						getString(R.string.str_download_tip_pause), strNoti);
				Toast.makeText(this, R.string.str_download_tip_pause, Toast.LENGTH_SHORT).show();
			} else {
				// begin download
				control.start();
				String strNoti = getString(R.string.str_download_noti_start);
				strNoti = strNoti.replace("%name%", name);
				DownloadTools.showNotification(mContext, NOTIFICATION_ID,
						getString(R.string.str_download_tip_start), strNoti);
				Toast.makeText(this, R.string.str_download_tip_start, Toast.LENGTH_SHORT).show();
			}
		} else {
			startDownloadTask(id);
		}
	}

	/**
	 * The control leaves the map before it is cancelled, so the slot is freed at once. The toast
	 * reports completion if the final file exists and cancellation otherwise. The database row is
	 * deleted even when no control was tracked.
	 */
	private void IDeleteDownload(int id) 
	{
		DownloadControl control = mTaskMap.remove(id);
		if (control != null) {
			control.pause();
			
			File file = new File(control.path);
			if (file.exists()) {
				Toast.makeText(this, R.string.str_download_tip_competion, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.str_download_tip_cancel, Toast.LENGTH_SHORT).show();
			}			
		}
		
		removeDBTask(id);
	}

	private DownloadControl IGetDownloadControl(int id) {
		return mTaskMap.get(id);
	}	
	
	/**
	 * 根据下载的ID开始下载
	 * @param download_id 下载的ID
	 */
	private void startDownloadTask(int download_id) 
	{
		// A new id is admitted only under the limit, but a tracked id always passes. For example,
		// with 10 entries a new id is refused, while an existing id still reaches the "already
		// downloading" branch.
		if (getTaskCount() < MAX_TASK_COUNT || mTaskMap.containsKey(download_id)) 
		{
			DownloadControl control = mTaskMap.get(download_id);
			
			if (control == null) 
			{
				DownloadDBHelper dbHelper = new DownloadDBHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				String name;
				String path;
				String url;
				
				String selection = DownloadDBHelper.COLUMN_ID + " = " + download_id;
				Cursor cursor = db.query(DownloadDBHelper.TABLE_DOWNLOAD_LIST,
						null, 
						selection, 
						null,
						null, null, null);
				
				// If no row matches, for example id -1 from onStart without the extra, nothing
				// starts and no toast is shown. The cursor and database are closed either way.
				if (null != cursor && cursor.moveToNext()) 
				{
					name = cursor.getString(cursor.getColumnIndex(DownloadDBHelper.COLUMN_NAME));
					path = cursor.getString(cursor.getColumnIndex(DownloadDBHelper.COLUMN_PATH));
					url = cursor.getString(cursor.getColumnIndex(DownloadDBHelper.COLUMN_URL));
						
					DownloadControl newControl = new DownloadControl();
					newControl.id = download_id;
					newControl.name = name;
					newControl.path = path;
					newControl.url = url;
					newControl.start();
					mTaskMap.put(download_id, newControl);
						
					String strNoti = getString(R.string.str_download_noti_start);
					strNoti = strNoti.replace("%name%", name);
					DownloadTools.showNotification(mContext, NOTIFICATION_ID, 
							getString(R.string.str_download_tip_start), strNoti);
					Toast.makeText(this, R.string.str_download_tip_begin_download, Toast.LENGTH_SHORT).show();
				}

				if (cursor != null) {
					cursor.close();
				}
				db.close();
			} 
			else 
			{
				// The id is already tracked, so nothing is restarted, even if the control is
				// paused; the user is only told it is in progress.
				String strNoti = getString(R.string.str_download_noti_downloading);
				strNoti = strNoti.replace("%name%", control.name);
				DownloadTools.showNotification(mContext, NOTIFICATION_ID, 
						getString(R.string.str_download_tip_start), strNoti);
				Toast.makeText(this, R.string.str_download_tip_already_download, Toast.LENGTH_SHORT).show();
			}
		} 
		else 
		{
			// Over the limit, the request is dropped with a notice; it is not queued.
			String strNoti = getString(R.string.str_download_noti_too_much);
			DownloadTools.showNotification(mContext, NOTIFICATION_ID, 
				getString(R.string.str_download_tip_download), strNoti);
			Toast.makeText(this, R.string.str_download_tip_max_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counts every tracked control, paused or failed ones included.
	 */
	private int getTaskCount() 
	{
		int count = 0;
		if (mTaskMap != null) 
		{
			count = mTaskMap.size();
		}
		
		return count;
	}	
		
	@Override
	public IBinder onBind(Intent intent) 
	{
		Debug.i(TAG, "onBind");
		return mServiceBinder;
	}

	@Override
	public void onCreate() 
	{
		Debug.i(TAG, "onCreate");
		
		// The context is stored before the card check, so the toast below and later callbacks have
		// a context even when the service stops itself.
		mContext = getApplicationContext();
		boolean isSDCardExsit = DownloadTools.isSDCardExist();
		if(!isSDCardExsit)
		{
			stopSelf();
			Toast.makeText(mContext, R.string.str_download_tip_no_sdcard, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		Debug.i(TAG, "onStart");
		
		// A missing intent or extra yields -1, which matches no database row. startDownloadTask
		// then shows nothing unless the task limit is already reached.
		int download_id = (intent == null) ? -1 : intent.getIntExtra(KEY_DOWNLOAD_ID, -1);
		boolean isSDCardExsit = DownloadTools.isSDCardExist();
		if(isSDCardExsit)
		{
			startDownloadTask(download_id);
		}
		else
		{
			Toast.makeText(mContext, R.string.str_download_tip_no_sdcard, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		Debug.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Debug.i(TAG, "onDestroy");
		
		// Downloads do not outlive the service. Each task is cancelled, which leaves its ".tmp"
		// file behind for a later resume.
		cancelAllDownload();
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Deletes the row for this id.
	 */
	private void removeDBTask(int id) 
	{
		DownloadDBHelper dbHelper = new DownloadDBHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String whereClause = DownloadDBHelper.COLUMN_ID + " = " + id;
		db.delete(DownloadDBHelper.TABLE_DOWNLOAD_LIST, whereClause, null);
		db.close();
	}
	
	/**
	 * 停止所有的下载
	 */
	private void cancelAllDownload() {
		 // Each control is paused and then removed through the iterator, which is the way to
		 // remove entries while walking keySet without a ConcurrentModificationException. The
		 // final clear empties anything that is left.
		 if(mTaskMap != null){   
			  Iterator<Integer> pTmpKeys = mTaskMap.keySet().iterator();   
			  while(pTmpKeys.hasNext())   
			  {   
				   Integer pCurKey = pTmpKeys.next();   
				   DownloadControl pCurObj = mTaskMap.get(pCurKey);   
				   pCurObj.pause();
				   mTaskMap.put(pCurKey, null);		   
				   pTmpKeys.remove();
				   System.out.println(pCurKey + " removed.");   
			  }
			  Debug.i(TAG, mTaskMap.size() + " entries left after iterator."); 
			  mTaskMap.clear();
		 }
	}
	
	/**
	 * Per-download record shared by the map and by callers of getDownloadControl. process, length
	 * and now are filled by onProgressUpdate with percent, total KiB and completed KiB. state
	 * holds the last outcome while no task is attached.
	 */
	public static class DownloadControl
	{
		public int process;
		public long length;
		public long now;
		public String name;
		public String path;		
		public String url;
		public int id;
		public int mode;
		public int state;
		public DownloadTask task;
		
		public void start()
		{
			if (task == null) {
				// The anonymous subclass routes the task's results back into this control and into
				// the shared map.
				task = new DownloadTask(DownloadService.mContext, id, path, mode) {
					@Override
					protected void onPostExecute(Integer result) {
						// Success frees the map slot and posts the completion notice. It then
						// launches the installer when the extension after the last dot is exactly
						// "apk", with case counting: "/x/a.apk" gives index 4 and extension "apk",
						// while "/x/a." is skipped because the dot is the last character.
						if (result == DOWNLOAD_RESULT_OK) {
							if (mTaskMap != null)
								mTaskMap.remove(id);
							String strNoti = DownloadService.mContext
									.getString(R.string.str_download_noti_competion);
							strNoti = strNoti.replace("%name%", name);
							DownloadTools
									.showNotification(
											DownloadService.mContext,
											NOTIFICATION_ID,
											DownloadService.mContext.getString(R.string.str_download_tip_competion),
											strNoti);
							String apkExp = "apk";
							int index = path.lastIndexOf(".");
							int length = path.length();
							if(index != -1 && index < length-1){
								String exp = path.substring(index+1);
								if (apkExp.equals(exp)) {
									DownloadTools.installAPK(DownloadService.mContext, path);
								}
							}
						} else if (result == DOWNLOAD_NO_SPACE) {
							// A no-space control stays in the map and a later toggle restarts it.
							// A cannot-create control also stays, but a toggle only reports the
							// error, because pause does nothing without a task.
							state = DOWNLOAD_STATE_NO_SPACE;
						} else if(result == DOWNLOAD_RESULT_FILE_CANNOT_CREATE){
							state = DOWNLOAD_STATE_FILE_CANNOT_CREATE;
						} else if (result == DOWNLOAD_RESULT_NO_DIR) {
							// A missing path removes the control so it stops counting toward the
							// limit.
							state = DOWNLOAD_STATE_PAUSE;
							if (mTaskMap != null)
								mTaskMap.remove(id);
						} else {
							Debug.d(DownloadService.TAG, "on cancel result:" + result);
						}
						// Clearing task makes getDownloadState fall back to the state field and
						// lets start create a fresh task.
						task = null;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						// The index order matches publishProgress in DownloadTask: percent, total
						// KiB, completed KiB.
						length = values[1];
						now = values[2];
						process = values[0];			
					}
					
					@Override
					protected void onCancelled() {
						super.onCancelled();
						task = null;
						Debug.v(DownloadService.TAG, "on task cancel");
					}
				};
				task.execute(url);
			}			
		}

		/**
		 * cancel(true) also triggers the task's onCancelled, which disconnects it. Setting state
		 * here means the control reports paused once the task is gone.
		 */
		public void pause() {
			if (task != null) {
				task.cancel(true);
				state = DOWNLOAD_STATE_PAUSE;
				task = null;
			}
		}

		public int getDownloadState() {
			return (task == null) ? state : task.getDownloadState();
		}
	}
	
	/**
	 * Local binder returned by onBind. Its methods call straight into the service, so bound
	 * clients and start intents share mTaskMap.
	 */
	private class ServiceBinder extends Binder implements DownloadServiceControl
	{		
		@Override
		public void startOrPauseDownload(int id) 
		{
			// Only start or pause checks the card; delete and lookup work without it.
			boolean isSDCardExsit = DownloadTools.isSDCardExist();
			if(isSDCardExsit)
			{
				IStartOrPauseDownload(id);
			}
			else
			{
				Toast.makeText(mContext, R.string.str_download_tip_no_sdcard, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void deleteDownload(int id) 
		{
			IDeleteDownload(id);
		}

		@Override
		public DownloadControl getDownloadControl(int id)
		{
			return IGetDownloadControl(id);
		}	
		@Override
		public int getTaskCount() {
			return 0;
		}
		@Override
		public void stopService() {
			DownloadService.this.stopSelf();
		}
	}
}
