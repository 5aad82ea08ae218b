/*
 * Shows a full-screen dialog that loads a brand page in a WebView, with a bottom banner holding
 * download and close buttons. onCreate builds the page URL from the brand id kept in url and wires
 * the WebView to DialogWebViewClient, DialogChromeClient and the AdDialogBridge exposed to scripts
 * as "demo". It then lays the banner over the bottom of the screen. Collaborators share state
 * through package fields: DialogChromeClient creates and dismisses progressDialog, ApkDownloadTask
 * toggles canDownload, and handler carries bridge calls. onStop releases the WebView and loader
 * and restores any orientation that onCreate overrode.
 */
package com.fendafen.adsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendafen.adsdk.bridge.HostBridge;
import com.fendafen.adsdk.util.AdSdkHelper;
import com.fendafen.adsdk.util.AssetBitmaps;

final class AdDialog extends Dialog {

	private WebView webView = null;
	/**
	 * Loading indicator that DialogChromeClient creates on the first progress event; onStop
	 * dismisses it if it is still showing.
	 */
	LoadingDialog progressDialog;
	/**
	 * Guard against parallel downloads. ApkDownloadTask clears it before starting and sets it back
	 * when finished, whether or not the file arrived. ButtonTouchListener starts a download only
	 * while it is true.
	 */
	boolean canDownload = true;
	/**
	 * Size reported to page scripts through AdDialogBridge; the constructor always sets width to
	 * 320 and takes height from its last argument.
	 */
	int width;
	int height;
	
	/**
	 * Created on the thread that builds the dialog, so work that AdDialogBridge posts from script
	 * calls runs on that thread.
	 */
	Handler handler = new Handler();
	Activity activity;

	/**
	 * Holds the brand id passed to the constructor until onCreate replaces it with the page
	 * address.
	 */
	private String url;
	/**
	 * Requested orientation to restore in onStop; it stays portrait unless onCreate saw a
	 * landscape host and forced portrait.
	 */
	private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	public AdDialog(Activity activity, String brandId, int w, int h) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.url = brandId;
		width = 320;
		height = h;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bitmaps must be loaded before the banner, divider and button images below read them.
		AssetBitmaps.loadImages(activity);
		// HostBridge.currentOrientation is the value the AdView recorded when it was constructed,
		// not a fresh reading.
		if (Configuration.ORIENTATION_LANDSCAPE == HostBridge.currentOrientation) {
			originalOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		final String brandId = url;
		// The id "main" selects a fixed page; any other id becomes one path segment of the brand
		// page address.
		url = brandId.equals("main") ? "http://ad.brandads.example/ZZSSBrandsServer/html/320_480/zzss/ads/ads.html" : "http://ad.brandads.example/ZZSSBrandsServer/html/320_480/" + brandId + "/ads/ads.html";

		AbsoluteLayout mainLayout = new AbsoluteLayout(activity);
		webView = new WebView(activity);
		final AbsoluteLayout.LayoutParams webViewParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
		webView.setLayoutParams(webViewParams);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DialogWebViewClient(this));
		webView.addJavascriptInterface(new AdDialogBridge(this), "demo");
		webView.setWebChromeClient(new DialogChromeClient(this));
		mainLayout.addView(webView);
		webView.loadUrl(url);
		LinearLayout bannerLayout = new LinearLayout(activity);
		int bannerLayoutH = AssetBitmaps.bannerBg.getHeight();
		// The banner spans the full width and sits so its bottom edge meets the screen bottom:
		// with a 700-pixel screen height and an 80-pixel banner bitmap, its top is at y 620.
		final AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, bannerLayoutH, 0,
				AdSdkHelper.getScreenHeight(activity)
						- bannerLayoutH);
		bannerLayout.setLayoutParams(layoutParams);
		bannerLayout.setBackgroundDrawable(new BitmapDrawable(
				AssetBitmaps.bannerBg));
		bannerLayout.setGravity(Gravity.CENTER);
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Both buttons share these params with weight 1, so they split the width left after the
		// divider, which keeps its natural width.
		buttonParams.weight = 1.0F;
		final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		ImageButton downloadButton = new ImageButton(activity);
		downloadButton.setLayoutParams(buttonParams);
		downloadButton.setImageDrawable(new BitmapDrawable(
				AssetBitmaps.buttonDownload));
		downloadButton.setBackgroundColor(Color.TRANSPARENT);
		bannerLayout.addView(downloadButton);
		ImageView bannerLine = new ImageView(activity);
		bannerLine.setLayoutParams(lineParams);
		bannerLine.setBackgroundDrawable(new BitmapDrawable(
				AssetBitmaps.bannerLine));
		bannerLayout.addView(bannerLine);
		ImageButton closeButton = new ImageButton(activity);
		closeButton.setLayoutParams(buttonParams);
		closeButton.setImageDrawable(new BitmapDrawable(
				AssetBitmaps.buttonClose));
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		bannerLayout.addView(closeButton);
		mainLayout.addView(bannerLayout);
		setContentView(mainLayout);
		// One listener serves both buttons and tells them apart by identity.
		ButtonTouchListener touchListener = new ButtonTouchListener(this, downloadButton, closeButton);
		downloadButton.setOnTouchListener(touchListener);
		closeButton.setOnTouchListener(touchListener);
	}

	@Override
	protected final void onStop() {
		// Destroying and nulling the WebView lets a repeated onStop skip this step.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		// Restores only when onCreate saved a value other than portrait; a host that had requested
		// portrait is left as it is.
		if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != originalOrientation) {
			activity.setRequestedOrientation(originalOrientation);
		}
		super.onStop();
	}
}
