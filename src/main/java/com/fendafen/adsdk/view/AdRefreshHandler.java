/*
 * Drives the banner's periodic reload. A message whose what equals AdView.seq rebuilds the request
 * URL, loads it into the AdView, advances seq and schedules the next message two minutes out.
 * Messages carrying an older number are ignored, which is how AdView cancels a pending refresh by
 * bumping seq.
 */
package com.fendafen.adsdk.view;

import android.os.Handler;
import android.os.Message;

import com.fendafen.adsdk.bridge.HostBridge;

final class AdRefreshHandler extends Handler {
		
		private AdView adView;

		AdRefreshHandler(AdView adView) {
			this.adView = adView;
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == adView.seq) {
				// Skips the load when the shared static orientation no longer matches the one this
				// view recorded.
				if (HostBridge.currentOrientation == adView.orientation) {
					adView.loaded = true;

					// 生成sid
					adView.updateSid();

					final StringBuilder builder = new StringBuilder();
					builder.append("http://ad.brandads.example/developer/ADServlet?");
					builder.append("appid=").append(adView.appId);
					builder.append("&uuid=").append(adView.deviceId);
					builder.append("&gps=").append(AdView.gps);
					builder.append("&lang=").append(adView.language);
					builder.append("&wh=").append(adView.width);
					builder.append('_').append(adView.height);
					builder.append("&bgcolor=").append(adView.bgColor);
					builder.append("&seq=").append(adView.seq);
					builder.append("&type=").append(adView.type);
					builder.append("&adContext=").append(adView.getAdContext());
					builder.append("&sid=").append(adView.sid);

					final String url = builder.toString();

					// If the window is unfocused or the view is hidden, nothing is rescheduled.
					// The cycle then stops until focus returns or setHidden(false) restarts it.
					if (adView.windowFocused && !adView.hidden) {
						// A view that has not been laid out yet is given the banner size so the
						// page has room to render.
						if (adView.webView.getWidth() == 0 && adView.webView.getHeight() == 0) {
							adView.getLayoutParams().height = adView.height;
							adView.getLayoutParams().width = adView.width;
						}
						adView.webView.loadUrl(url);
						adView.seq++;
						adView.refreshHandler.sendMessageDelayed(obtainMessage(adView.seq), 120000);
						// 记录最后一次加载的时间
						adView.lastLoadTime = System.currentTimeMillis();
					}
				}
			}
			// Clears any other queued message with the same number; seq was already advanced, so
			// the newly scheduled message survives.
			adView.refreshHandler.removeMessages(msg.what);
		}
	}
