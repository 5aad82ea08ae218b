/*
 * When run, parses the stored URI and starts an ACTION_CALL activity through the AdView's activity
 * field.
 */
package com.fendafen.adsdk.view;

import android.content.Intent;
import android.net.Uri;

final class CallPhoneRunnable implements Runnable {

	private final String uriString;
	private AdView adView;

	CallPhoneRunnable(AdView adView, String uriString) {
		this.adView = adView;
		this.uriString = uriString;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uriString));
		adView.activity.startActivity(intent);
	}
}
