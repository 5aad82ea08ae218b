/*
 * Static helpers shared by the service and the task: posting the single download notification,
 * checking whether external storage is mounted, measuring its free bytes and launching the package
 * installer for a file.
 */
package com.velvalia.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.velvalia.teleblocker.R;
import com.velvalia.utils.Debug;

public class DownloadTools
{
	private static final String TAG = "DownloadTools";
	
	/**
	 * 显示Notification
	 * @param noti_id Notification id
	 * @param title Notification title
	 * @param msg Notification message
	 */
	public static void showNotification(Context context, int noti_id, String title, String msg)
	{
		// Tapping the notification opens DownloadControlActivity, and each post plays the default
		// sound. Posting again with the same id replaces the earlier notice.
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, null, when);
		
		// 点击该Notification的按钮时，能够自动跳转
		Intent notificationIntent = new Intent(context, DownloadControlActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, msg, contentIntent);
		notification.tickerText = context.getString(R.string.app_name);

		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager.notify(noti_id, notification);
	}
	
	/**
	 * 判断SD卡是否存在
	 * @return boolean 存在为TRUE，反之false
	 */
	public static boolean isSDCardExist()
	{
		boolean sdcardFlag = false;
		String sdState = Environment.getExternalStorageState();
		// Only the mounted state counts, so read-only media return false.
		if (sdState.equals(Environment.MEDIA_MOUNTED))
		{
			Debug.i(TAG, "sd is ok!");
			sdcardFlag = true;
		} 
		else
		{
			Debug.e(TAG, "sd is unknown!");
			sdcardFlag = false;
		}
		return sdcardFlag;
	}
		
	/** 
	 * 获取外部存储器的路径
	 * @return External Storage Path
	 */
	public static String getExternalStoragePath() 
	{
		// 判断外部存储是否可用
		String sExternalStorageState = Environment.getExternalStorageState(); 
		if (Environment.MEDIA_MOUNTED.equals(sExternalStorageState)) 
		{ 
			return Environment.getExternalStorageDirectory().getPath(); 
		} 
		else 
		{ 
			return null; 
		}
	}
	

	/** 
	 * 计算外部存储空间
	 * @return 可用空间
	 */
	public static long getExternalStorageAvailableSpace() 
	{
		// Returns 0 when storage is not mounted, so the task's space check treats any positive
		// download size as too large.
		if (getExternalStoragePath() == null)
		{
			return 0;
		}
		StatFs statfs = new StatFs(getExternalStoragePath()); 
		//Block 的 size 
		long nAvailableBlock = statfs.getAvailableBlocks(); 
		long nBlocSize = statfs.getBlockSize(); 
		// Free bytes are available blocks times block size, computed in long; for example, 1000
		// blocks of 4096 bytes gives 4096000.
		return nAvailableBlock * nBlocSize; 
	}	
	
	/** 
	 * 安装APK
	 * @param filePath The file installing 
	 */
	public static void installAPK(Context context, String filePath) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
