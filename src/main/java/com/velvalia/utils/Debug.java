/*
 * Each method forwards tag and message unchanged to the android.util.Log call of the same level:
 * i, e, d and v; nothing is filtered or added.
 */
package com.velvalia.utils;

import android.util.Log;

/**
 * The project's log wrapper over android.util.Log.
 */
public class Debug
{
    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }
}
