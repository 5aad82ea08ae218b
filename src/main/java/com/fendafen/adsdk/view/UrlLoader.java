/*
 * Runnable that loads the click-reporting URL into a separate WebView that is never attached, so
 * the request is sent from the thread that runs it.
 */
package com.fendafen.adsdk.view;

import android.webkit.WebView;

final class UrlLoader implements Runnable {
		
		private final WebView sdkWebView;
		private final String url;

		UrlLoader(AdView adView, WebView sdkWebView, String url) {
			this.sdkWebView = sdkWebView;
			this.url = url;
		}

		@Override
		public final void run() {
			sdkWebView.loadUrl(url);
		}
	}
