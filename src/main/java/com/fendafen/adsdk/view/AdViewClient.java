/*
 * Passes the banner's page-load results to its AdView. A finished page makes the view visible only
 * when it is not hidden and no error has cleared loaded. An error hides the view and notifies the
 * listener of failure. AdRefreshHandler sets loaded back to true before each request.
 */
package com.fendafen.adsdk.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdViewClient extends WebViewClient {
	
	private AdView adView;

	AdViewClient(AdView adView) {
		this.adView = adView;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		
		if (!adView.hidden && adView.loaded) {
			adView.webView.setVisibility(View.VISIBLE);
		} else {
			adView.webView.setVisibility(View.GONE);
		}
		
		if (adView.adListener != null && adView.loaded) {
			adView.adListener.onSuccessToReceiveAds(adView.webView);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Clearing loaded makes the onPageFinished that follows an error keep the view hidden and
		// skip the success callback.
		adView.loaded = false;
		adView.webView.setVisibility(View.GONE);
		
		if (adView.adListener != null) {
			adView.adListener.onFailToReceiveAds();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
