/*
 * Runnable posted by AdJsInterface that opens a web address with a VIEW intent from the AdView's
 * activity.
 */
package com.fendafen.adsdk.view;

import android.content.Intent;
import android.net.Uri;

final class UriOpener implements Runnable {

	private final Uri uri;
	private AdView adView;

	UriOpener(AdView adView, Uri uri) {
		this.adView = adView;
		this.uri = uri;
	}

	@Override
	public final void run() {
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		adView.activity.startActivity(intent);
	}
}
