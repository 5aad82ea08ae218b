/*
 * Banner WebView that requests ads from the ad server and reloads them every two minutes while its
 * window is focused and it is not hidden. Construction reads the screen size, orientation, device
 * id and location, then installs AdViewClient and the AdJsInterface bridge named "sdk". The view
 * starts hidden, and AdViewClient makes it visible once a page finishes. onWindowFocusChanged and
 * setHidden queue numbered messages on AdRefreshHandler, which loads only the message that matches
 * seq. Each request carries an encrypted sid from updateSid and the URL-encoded ad context.
 */
package com.fendafen.adsdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendafen.adsdk.bridge.HostBridge;
import com.fendafen.adsdk.inter.AdListener;
import com.fendafen.adsdk.util.AdSdkHelper;
import com.fendafen.adsdk.util.Crypto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 广告视图，内置广告秀网址内容。支持广告成功接收监听和失败监听。<br>
 */
public final class AdView extends WebView {

	/**
	 * 自身引用
	 */
	AdView webView;
	/**
	 * 定位辅助信息，随每次刷新请求发送给广告秀服务 <br>
	 * 该信息只获取一次
	 */
	static String gps = null;

	/**
	 * 当前Activity自身引用
	 */
	Activity activity;

	/**
	 * 监听
	 */
	AdListener adListener;

	/**
	 * 设备标识
	 */
	String deviceId;

	/**
	 * 设备语言
	 */
	String language;

	/**
	 * 广告背景颜色
	 */
	String bgColor;

	/**
	 * 用于定位应用
	 */
	String appId = "";

	/**
	 * 用于识别窗口是否获得焦点
	 */
	boolean windowFocused = false;

	/**
	 * 广告宽度
	 */
	int width = 320;
	/**
	 * 广告高度
	 */
	int height = 50;

	/**
	 * 请求序列号，广告每2分钟自动刷新，每次请求都自增1
	 */
	int seq = 0;
	/**
	 * 标识是否测试，可以通过方法setTesting(boolean)来设置。<br>
	 * 默认false，不是测试状态<br>
	 * 
	 */
	private boolean testing = false;

	/**
	 * 请求类型，默认为request<br>
	 * 
	 */
	String type = "request";

	/**
	 * 广告请求参数
	 */
	private String adContext = "";


	/**
	 * 标识广告的可见性（如果为true，则是隐藏），初始值是false
	 */
	boolean hidden = false;

	/**
	 * 标记是否加载广告
	 */
	boolean loaded = true;

	/**
	 * 上一次加载广告的时间（以毫秒为单位）
	 */
	long lastLoadTime = 0;

	/**
	 * Runs the click actions from AdJsInterface on the thread that created the view.
	 */
	final Handler postHandler = new Handler();
	/**
	 * Receives refresh messages whose what is a seq value.
	 */
	final Handler refreshHandler;

	/**
	 * 构造函数(XML布局文件中定义该控件触发)
	 * 
	 * @param context
	 * @param attributeSet
	 */
	public AdView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// The cast fails with ClassCastException for any context that is not an Activity.
		activity = (Activity) context;
		appId = AdSdkHelper.getAppId(context);
		webView = this;

		refreshHandler = new AdRefreshHandler(this);
		initSize();
		initDeviceInfo();
		initWebView();
		
		// Stays hidden until AdViewClient sees a page finish with loaded still true.
		this.setVisibility(View.GONE);
	}
	
	/**
	 * 构造函数<br>
	 * <b>Notice:(重要支撑)</b><br>
	 * 
	 * <pre>
	 * 暂定第一个参数必须传入Activity类，值不能为null
	 * </pre>
	 * 
	 * @param context
	 *            继承自Context类的对象，要使用Activity作为参数就必须将其转换为Context。
	 * @param appId
	 *            广告管理平台分配的广告ID
	 */
	public AdView(Context context,
			String appId
			) {
		super(context);
		activity = (Activity) context;
		this.appId = appId;
		webView = this;

		refreshHandler = new AdRefreshHandler(this);
		initSize();
		initDeviceInfo();
		initWebView();
		
		this.setVisibility(View.GONE);
	}
	
	
	/**
	 * 获取当前设备/用户的信息
	 */
	private void initDeviceInfo() {
		// The location string is static, so it is fetched once per process and shared by every
		// AdView.
		if (gps == null) {
			gps = AdSdkHelper.getCellInfo(activity);
		}
		// 获取手机唯一标识信息
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Activity.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// 获取语言类型
		language = "cn";
		// 获取背景色
		bgColor = "";
	}

	/**
	 * 获取广告的屏幕大小，定义广告的宽和高
	 */
	private void initSize() {
		final DisplayMetrics displayMetrics = getResources()
				.getDisplayMetrics();

		// density为1.5时，定义高为75，宽为480；否则定义高为50，宽为320
		width = 320;
		height = 50;
		// Exact float comparison: only density 1.5 gets the 480 by 75 size, and values such as 2.0
		// or 1.33 fall back to 320 by 50.
		if (displayMetrics.density == 1.5) {
			width = 480;
			height = 75;
		}
		
		// 获取当前屏幕方向
		orientation = activity.getResources().getConfiguration().orientation;
		// Publishing the orientation statically lets AdDialog and AdRefreshHandler read it; each
		// newly constructed AdView overwrites it for all.
		HostBridge.currentOrientation = orientation;
	}

	/**
	 * 初始化系统webview
	 */
	private void initWebView() {
		setBackgroundColor(Color.BLACK);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		adViewClient = new AdViewClient(this);

		setWebViewClient(adViewClient);

		getSettings().setJavaScriptEnabled(true);
		// 将js交互类添加到广告秀webview，供js中调用
		addJavascriptInterface(new AdJsInterface(this), "sdk");
	}

	/**
	 * 为更新webview准备sid参数
	 */
	final void updateSid() {
		// The plaintext is the millisecond time, a comma, the package name, then 0 when testing or
		// 1 otherwise, with no separator before the flag. The key comes from Crypto.keyFor(appId),
		// so a different appId changes every sid.
		String time = String.valueOf(System.currentTimeMillis());
		Crypto crypto = new Crypto();

		packageName = activity.getPackageName();
		sid = crypto.encrypt(time + "," + packageName + (testing ? 0 : 1),
				Crypto.keyFor(appId));
	}

	/**
	 * 加密后的sid
	 */
	String sid;

	private WebViewClient adViewClient;

	/**
	 * 定义应用包
	 */
	private String packageName;

	/**
	 * 外部方法。<br>
	 * 调用该方法，将语义参数与服务端进行匹配，成功则返回广告
	 * 
	 * @param adParams
	 */
	public final void addAdContext(String adParams) {
		// Words are joined with a single space; the first word is added without one when the
		// context is empty or blank.
		if (adContext == null || adContext.trim().equals("")) {
			adContext += adParams;
		} else {
			adContext += " " + adParams;
		}
	}

	/**
	 * 外部方法，请参看AdListener接口描述。<br>
	 * 
	 * @param listener
	 *            {@linkplain AdListener}
	 */
	public final void addAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * 外部方法，清除匹配广告的语意参数词
	 */
	public final void clearAdContext() {
		adContext = "";
	}

	/**
	 * 获取广告信息，向广告秀服务获取广告内容时用到。<br>
	 * 
	 * @return
	 */
	public final String getAdContext() {
		// The cut to 256 characters is written back to the field, so the stored context is
		// shortened for good; only the returned value is encoded.
		if (adContext.length() > 256) {
			adContext = adContext.substring(0, 256);
		}
		// 返回用UTF-8编码后的adContext，实例变量保持原文，每次请求只编码一次
		try {
			return URLEncoder.encode(adContext, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A failed encoding sends an empty context instead of the raw text.
			return "";
		}
	}

	/**
	 * @return {@linkplain #hidden}
	 */
	public final boolean isHidden() {
		return hidden;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		this.windowFocused = hasWindowFocus;
		// Refreshes at once on first focus, or when more than 120000 ms have passed since the last
		// load. Bumping seq makes any pending delayed message stale.
		if (hasWindowFocus) {
			long sinceLastLoad = System.currentTimeMillis() - lastLoadTime;
			if (lastLoadTime == 0 || sinceLastLoad > 120000) {
				seq++;
				refreshHandler.sendMessage(refreshHandler.obtainMessage(seq));
			}
		}
	}

	/**
	 * 外部方法。为匹配广告重新设置参数词。<br>
	 * 
	 * @param adInfo
	 */
	public final void setAdContext(String adInfo) {
		adContext = adInfo;
	}

	/**
	 * @param 根据传入参数，设置标识值{@linkplain #hidden}
	 */
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
		if (windowFocused && !hidden) {
			// Schedules with the current seq, so a later change of seq from focus or a load drops
			// this message. Hiding queues nothing, and AdRefreshHandler skips loads while the view
			// is hidden.
			refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(seq), 120000);
		}
	}

	/**
	 * <b>测试用（发布时，请将该行代码注释掉，或设置该项为false）<br>
	 * </b> 测试状态，如果testing==true，则sid中的标记为0；<br>
	 * 如果testing==false，则sid中的标记为1。 <br>
	 * 
	 * @param testing
	 */
	public final void setTesting(boolean testing) {
		this.testing = testing;
	}

	/**
	 * 当前屏幕方向
	 */
	int orientation;
}
