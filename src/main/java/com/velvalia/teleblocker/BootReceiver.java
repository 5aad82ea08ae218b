/*
 * Starts TeleBlockerService for any broadcast this receiver gets; onReceive logs and sends the
 * start request without checking the intent's action.
 */
package com.velvalia.teleblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	private final String TAG = "BootReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive Boot");
		Intent serviceIntent = new Intent(context, TeleBlockerService.class);
		context.startService(serviceIntent);
	}

}
