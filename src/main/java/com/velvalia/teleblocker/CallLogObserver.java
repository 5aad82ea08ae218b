/*
 * Watches call-log changes; when a blocked call is held in the static BLOCK_NUMBER and BLOCK_DATE,
 * it deletes that call's new log entry and then cancels the call notification, otherwise it
 * broadcasts ACTION_CALL_LOG_CHANGE so listeners can refresh.
 */
package com.velvalia.teleblocker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

public class CallLogObserver extends ContentObserver{
	public static final String ACTION_CALL_LOG_CHANGE = "com.velvalia.teleblocker.CALL_LOG_CHANGE";

	public static enum Notification{
		CALL
	};
	/**
	 * Shared static state: both must be set, non-null and non-zero, before a log change is treated
	 * as a blocked call; onChange clears them after a delete that removed rows.
	 */
	public static String BLOCK_NUMBER = null;
	public static long BLOCK_DATE = 0L;
	
	private Context mContext;
	
	public CallLogObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		// 用户拦截呼入电话
		if(BLOCK_NUMBER == null || BLOCK_DATE == 0)
		{
			Intent intent = new Intent(ACTION_CALL_LOG_CHANGE);
			mContext.sendBroadcast(intent);
			return;
		}
		
		String whereClause = CallLog.Calls.NUMBER + " = ?";
		whereClause += " and " + CallLog.Calls.NEW + " = 1";
		// 只删除拦截时间前1s之后的新记录
		whereClause += " and " + CallLog.Calls.DATE + " > " + (BLOCK_DATE - 1000);
		int count = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, whereClause, new String[]{BLOCK_NUMBER});
		if(count > 0){
			BLOCK_NUMBER = null;
			BLOCK_DATE = 0;
			// Bound to the looper of the thread running onChange, so that thread needs a Looper
			// and the cancel runs there one second later.
			Handler handler = new Handler();
			handler.postDelayed(new NotificationRunable(), 1000);
		}
		else{
			Intent intent = new Intent(ACTION_CALL_LOG_CHANGE);
			mContext.sendBroadcast(intent);
		}
	}
	
	class NotificationRunable implements Runnable{

		@Override
		public void run() {
			NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(CallLogObserver.Notification.CALL.hashCode());
		}
		
	}
}
