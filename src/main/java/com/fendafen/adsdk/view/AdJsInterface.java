/*
 * Handles ad clicks that the banner page reports through the bridge that AdView registers as
 * "sdk". actByApplication dispatches on the action's prefix: it dials a number, opens a web page,
 * or opens a brand page either in an installed external app or in an AdDialog. It then reports the
 * click to the ad server by loading a tracking URL in a throwaway WebView. UI work is posted to
 * the AdView's postHandler.
 */
package com.fendafen.adsdk.view;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.fendafen.adsdk.bridge.HostBridge;
import com.fendafen.adsdk.util.AdSdkHelper;

final class AdJsInterface extends HostBridge {

	private AdView adView;

	AdJsInterface(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void actByApplication(String param) {
		// A null or blank action returns before any click is reported.
		if (param == null || param.trim().equals("")) {
			return;
		}
		if (param.toLowerCase().startsWith("call://")) {
			String uriString = "tel:" + param.substring("call://".length());
			adView.postHandler.post(new CallPhoneRunnable(adView, uriString));
		} else if (param.toLowerCase().startsWith("http://")) {
			adView.postHandler.post(new UriOpener(adView, Uri.parse(param)));
		} else if (param.toLowerCase().startsWith("zzss://")) {
			String brandId = param.substring("zzss://".length()).trim();
			// The external app is detected by asking for its launcher intent. "main" opens its
			// main activity; any other id opens its page activity with the brand id and the brand
			// page address as extras.
			if (AdSdkHelper.getLauncherIntent("com.fendafen.zzss",
					adView.activity.getPackageManager()) != null) {
				if (brandId.equals("main")) {
					Intent intent = new Intent();
					intent.setClassName("com.fendafen.zzss",
							"com.fendafen.zzss.activity.FCMain");
					adView.activity.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClassName("com.fendafen.zzss",
							"com.fendafen.zzss.activity.FCPage");
					intent.setAction("android.intent.action.VIEW");
					intent.putExtra("ZZSSADS", true);
					String url = "http://ad.brandads.example/ZZSSBrandsServer/html/320_480/"
							+ brandId + "/ads/ads.html";
					intent.putExtra("zzssurl", url);
					intent.putExtra("brand", brandId);
					adView.activity.startActivity(intent);
				}
			} else {
				final DisplayMetrics dm = new DisplayMetrics();
				adView.activity.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// Example: a 480 by 800 screen has h > w, so the height is 800 * 320 / 480 = 533
				// in integer arithmetic; the longer side is always scaled against the shorter one.
				int w = dm.widthPixels;
				int h = AdSdkHelper.getScreenHeight(adView.activity);
				// 按宽320等比换算对话框高度
				int dialogHeight = w > h ? w * 320 / h : h * 320 / w;
				new AdDialog(adView.activity, brandId, 320, dialogHeight).show();
			}
		}

		// Reached for every non-blank action, including unrecognised prefixes, so each click is
		// reported once.
		WebView sdkWebView = new WebView(adView.activity);
		adView.updateSid();

		StringBuilder builder = new StringBuilder();
		builder.append("http://ad.brandads.example/developer/ADServlet?");
		builder.append("appid=").append(adView.appId);
		builder.append("&uuid=").append(adView.deviceId).append("&gps=");
		builder.append("&lang=").append("eng");
		builder.append("&wh=").append(adView.width);
		builder.append('_').append(adView.height);
		builder.append("&ua=").append("");
		builder.append("&bgcolor=").append(adView.bgColor);
		builder.append("&seq=").append(adView.seq);
		builder.append("&type=").append("click");
		builder.append("&keyword=").append(adView.getAdContext());
		builder.append("&sid=").append(adView.sid);
		builder.append("&adAction=").append(Uri.encode(param, ":/"));
		String url = builder.toString();

		// 发送点击请求
		adView.postHandler.post(new UrlLoader(adView, sdkWebView, url));
	}

	@Override
	public void callphone(String phone) {

	}

	@Override
	public int getPhoneScreenWidth() {
		return 0;
	}

	@Override
	public int getPhoneScreenHeight() {
		return 0;
	}

	@Override
	public void openDialog(String title, String message) {

	}

}
