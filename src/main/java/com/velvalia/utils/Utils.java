/*
 * Small static helpers: the external storage path when mounted, digit-led size strings converted
 * to pixels by screen density, and the app's own version name and code. The version lookups fall
 * back to a fixed value when they fail.
 */
package com.velvalia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class Utils
{
    private static final String TAG = "Utils";

    //get external storage path
    public static String getExternalStoragePath()
    {
        String strPath = null;
        String state = android.os.Environment.getExternalStorageState();
        // Any state other than mounted returns null, so callers must check for it.
        if(android.os.Environment.MEDIA_MOUNTED.equals(state))
        {
            strPath = android.os.Environment.getExternalStorageDirectory().getPath();
        }

        return strPath;
    }

    public static int getPixelSize(Context context, String strDpiSize)
    {
        int i=0;
        //the length of the input parameter
        int iParaLen = strDpiSize.length();

        //analysise the string and get digital value
        for(i=0; i<iParaLen; ++i)
        {
            if(strDpiSize.charAt(i)>='0' && strDpiSize.charAt(i)<='9')
            {
            }
            else
            {
                break;
            }
        }

        //get the digital value
        float fDpiSize = Integer.parseInt(strDpiSize.substring(0, i));

        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: "15dp" at density 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (fDpiSize * scale + 0.5f);
    }

    public static String getAppVersionName(Context context)
    {
        // Returned unchanged if the package lookup throws.
        String strVersionName = "ValueUndefined";
        String strPackageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(strPackageName, 0);
            strVersionName = packageInfo.versionName;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return strVersionName;
    }

    public static int getAppVersionCode(Context context)
    {
        // 0 is returned if the package lookup throws.
        int appVersionCode = 0;
        String strPackageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(strPackageName, 0);
            appVersionCode = packageInfo.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return appVersionCode;
    }
}
