/*
 * Shows the page named by the "URL" intent extra in a full-screen WebView, covered by a white
 * overlay with a WebWaitView spinner and text while pages load. onCreate stacks the WebView and
 * the tips overlay in a FrameLayout and copies every HttpConstants.mapCookie entry into the
 * CookieManager for that URL. When the "ShowTips" extra is true (the default), it also installs a
 * WebViewClient that switches between the overlay and the WebView as loading starts and finishes.
 * The back key walks the WebView history before leaving. onDestroy stops the spinner's redraw
 * messages and destroys the WebView.
 */
package com.velvalia.net.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalia.net.txprotocol.HttpConstants;
import com.velvalia.teleblocker.R;
import com.velvalia.utils.Debug;

/**
 * 内部浏览器
 */
public class WebActivity extends Activity {

	private final String TAG = "WebActivity";

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 网页浏览
	 */
	private WebView webView;

	/**
	 * 加载中图标
	 */
	private WebWaitView mProView;

	/**
	 *加载中的提示
	 */
	private TextView mTipsView;
	/**
	 * 提示View
	 */
	private LinearLayout mTipsLayout;

	/**
	 * 用来判断是否是第一次加载，由于初次加载，WebView会先加载一些资源，此时不能显示WebView
	 */
	private boolean mIsFirst = true;
	
	/**
	 * 是否显示loading
	 */
	private boolean mIsShowTips = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		FrameLayout rootLayout = new FrameLayout(mContext);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		webView = new WebView(mContext);
		rootLayout.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mTipsLayout = new LinearLayout(mContext);
		mTipsLayout.setBackgroundColor(Color.WHITE);
		mTipsLayout.setGravity(Gravity.CENTER);
		mTipsLayout.setOrientation(LinearLayout.VERTICAL);

		mProView = new WebWaitView(mContext);
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(
				getPixelSize(mContext, "50dip"), getPixelSize(mContext, "50dip"));
		linLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		mTipsLayout.addView(mProView, linLayoutParam);
		
		mTipsView = new TextView(mContext);
		mTipsView.setTextColor(Color.BLACK);
		mTipsView.setTextSize(20);
		mTipsView.setText(mContext.getString(R.string.webview_tips));
		linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
		linLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		mTipsLayout.addView(mTipsView, linLayoutParam);

		linLayoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		linLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		linLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		// The overlay is added after the WebView, so it sits on top in the FrameLayout and covers
		// the page until it is hidden.
		rootLayout.addView(mTipsLayout);
		this.setContentView(rootLayout);

		Intent intent = getIntent();
		final String myUrl = intent.getStringExtra("URL");
		// This defaults to true, so the overlay and the loading client are used unless the caller
		// passes false.
		mIsShowTips = intent.getBooleanExtra("ShowTips", true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Each mapCookie entry becomes one "key=value" cookie on myUrl, for example key k with
		// value v gives "k=v". sync() pushes them to the cookie store before loadUrl below.
		if (!HttpConstants.mapCookie.isEmpty()) {
			Object[] arrayKey = HttpConstants.mapCookie.keySet().toArray();
			String strCookieKey;
			for (int i = 0; i < arrayKey.length; i++) {
				strCookieKey = (String) arrayKey[i];
				StringBuffer bufferCookie = new StringBuffer();
				bufferCookie.append(strCookieKey).append("=")
						.append(HttpConstants.mapCookie.get(strCookieKey));
				cookieManager.setCookie(myUrl, bufferCookie.toString());
			}
			CookieSyncManager.getInstance().sync();
		}
		webView.getSettings().setBuiltInZoomControls(true);
		// 加上一个允许JavaScript运行的设置
		webView.getSettings().setJavaScriptEnabled(true);

		WebViewClient wvClient = new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Debug.i(TAG, ".............start page");
				// Every navigation inside the WebView hides the page again and raises the overlay
				// until loading finishes or a resource arrives.
				webView.setVisibility(View.GONE);
				mTipsLayout.setVisibility(View.VISIBLE);
				mTipsLayout.bringToFront();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Debug.i(TAG, ".............finish page");
				// Clearing mIsFirst here lets later onLoadResource calls reveal the page even if
				// no resource load came first.
				mIsFirst = false;
				mTipsLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.bringToFront();
			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Debug.i(TAG, ".............load resource");
				// The first resource load after creation only clears mIsFirst and leaves the
				// overlay showing. Later loads reveal the page early, before onPageFinished.
				if (!mIsFirst) {
					mTipsLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.bringToFront();
				} else
					mIsFirst = false;
			}
		};
		if(mIsShowTips) {
			webView.setWebViewClient(wvClient);
		} else {
			// Without the client, nothing switches the views, so the overlay is hidden at once and
			// no loading state is ever shown.
			mTipsLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.bringToFront();
		}
		
		webView.loadUrl(myUrl);
	}

	protected void onDestroy() {
		super.onDestroy();
		// This removes the spinner's pending message, which would otherwise keep reposting itself
		// every 100 ms after the activity is gone.
		mProView.onDestroy();
		mProView = null;
		webView.clearCache(true);
		webView.destroyDrawingCache();
		webView.destroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when there is none does the default
		// handling leave the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Keeps only the leading digits and ignores the unit suffix, so "50dip" gives 50, then scales
	 * by screen density and rounds. A string with no leading digit makes parseInt throw
	 * NumberFormatException.
	 */
	private int getPixelSize(Context context, String str) {
		int length = str.length();
		int i = 0;
		for (; i < length; i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
		}
		String sizeStr = str.substring(0, i);
		float fSize = Integer.parseInt(sizeStr);
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (fSize * density + 0.5f);
	}
}
