/*
 * Tracks the AdDialog page's load progress with a LoadingDialog and silences script alerts.
 */
package com.fendafen.adsdk.view;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class DialogChromeClient extends WebChromeClient {
	
	
	
	private AdDialog dialog;

	DialogChromeClient(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		System.out.println("onJsAlert");
		// Confirming and returning true closes the alert without showing any native dialog.
		result.confirm();
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (dialog.progressDialog == null) {
			// Created once, on the first progress event; the LoadingDialog constructor already
			// shows it.
			dialog.progressDialog = new LoadingDialog(dialog, dialog.activity);
		}
		if (newProgress >= 100)
			dialog.progressDialog.dismiss();
		super.onProgressChanged(view, newProgress);
	}
}
