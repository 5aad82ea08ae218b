/*
 * When run, parses the stored URI and starts an ACTION_CALL activity through the AdDialog's
 * activity field rather than a view's.
 */
package com.fendafen.adsdk.view;

import android.content.Intent;
import android.net.Uri;

final class DialogCallPhoneRunnable implements Runnable {

	private final String uriString;
	private AdDialog adDialog;

	DialogCallPhoneRunnable(AdDialog adDialog, String uriString) {
		this.adDialog = adDialog;
		this.uriString = uriString;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uriString));
		adDialog.activity.startActivity(intent);
	}
}
