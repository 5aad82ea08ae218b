/*
 * Keeps every link followed from the brand page inside the same WebView instead of handing it to
 * another app.
 */
package com.fendafen.adsdk.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DialogWebViewClient extends WebViewClient {
	
	DialogWebViewClient(AdDialog adDialog) {

	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		view.loadUrl(url);
		return true;
	}
}
