/*
 * Static helpers that read device and package facts: the screen height in pixels, a package's
 * launcher Intent, the "ZZSS_AppID" manifest meta-data value, and a comma-joined string of cell
 * and operator numbers. The methods stand alone and share no state.
 */
package com.fendafen.adsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.util.List;

public final class AdSdkHelper
{

	/**
	 * 获取手机的高度
	 * 
	 * @param activity
	 * @return 屏幕高度（像素）
	 */
	public static int getScreenHeight(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm in place, and only then is heightPixels read.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 获取指定包的启动Intent
	 * 
	 * @param packageName
	 * @param packageManager
	 * @return 找不到时返回null
	 */
	public synchronized static Intent getLauncherIntent(String packageName, PackageManager packageManager)
	{
		// Stays null if no launcher activity belongs to packageName, which gives the documented
		// null result.
		Intent intent = null;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

		// Scans every activity that answers MAIN/LAUNCHER. The first one in packageName wins, and
		// any later ones are ignored.
		for (ResolveInfo ri : apps)
		{
			if (packageName.equals(ri.activityInfo.packageName) == false)
			{
				continue;
			}
			// A new Intent is built rather than reusing mainIntent, so that setClassName points at
			// that single component.
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			intent.setClassName(packageName, ri.activityInfo.name);
			System.out.println("info.activityInfo.name=" + ri.activityInfo.name);
			return intent;
		}
		return intent;
	}

	/**
	 * 获取appId
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context)
	{

		ApplicationInfo appInfo = null;
		try
		{
			appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// String.valueOf turns a missing package, meta-data block or "ZZSS_AppID" entry into the
		// text "null", not a null reference.
		return String.valueOf(appInfo == null || appInfo.metaData == null ? null : appInfo.metaData.getString("ZZSS_AppID"));
	}

	/**
	 * 获取cell信息
	 * 
	 * @param context
	 *            上下文对象
	 * @return
	 */
	public static String getCellInfo(Context context)
	{
		StringBuffer cellInfo = new StringBuffer(100);
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The cast throws ClassCastException when the location is not a GsmCellLocation, and
			// the catch then yields "-1,-1,310,26".
			GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
			// With a null location, the cid and lac slots both hold -1.
			if (gsmCellLocation == null)
				cellInfo.append("-1,-1");
			else
			{
				cellInfo.append(gsmCellLocation.getCid());
				cellInfo.append("," + gsmCellLocation.getLac());
			}
			// An empty operator string has no digits to split, so fixed values fill the last two
			// fields.
			if ("".equals(telephonyManager.getNetworkOperator()))
				cellInfo.append(",310,26");
			else
			{
				// The operator string splits into its first three characters and the next two, and
				// any further characters are ignored. Integer.valueOf drops leading zeros, so
				// "12305" appends ",123,5".
				cellInfo.append("," + Integer.valueOf(telephonyManager.getNetworkOperator().substring(0, 3)));
				cellInfo.append("," + Integer.valueOf(telephonyManager.getNetworkOperator().substring(3, 5)));
			}
		}
		catch (Exception e)
		{
			cellInfo.append("-1,-1,310,26");
		}
		// Four comma-separated fields: cid, lac, then the two operator parts, for example
		// "4021,17,123,5".
		return cellInfo.toString();
	}

}
