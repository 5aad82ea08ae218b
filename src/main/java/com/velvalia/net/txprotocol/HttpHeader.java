/*
 * Builds the list of headers attached to every request. The constructor gathers the phone number
 * and subscriber ID, an "Android <sdk>" platform string, an app name taken from the package name,
 * and the app version. It reads vendor, channel and mobile package from assets/config.xml, falling
 * back to defaults, then adds the device model, the shared cookies and an encoded x-auth value
 * from the stored credentials. All of this work happens at construction time, so callers create a
 * new instance per request and then call getHeader.
 */
package com.velvalia.net.txprotocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.velvalia.net.utils.XmlSaxParser;
import com.velvalia.net.utils.XorEncoder;
import com.velvalia.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/***
 * 设置每次发出的Http连接中都需要添加的Header
 */
public class HttpHeader
{
	private final String TAG = "HttpHeader";
	
	private final String KEY_SUBSCRIBER_ID = "x-imsi";
	private final String KEY_PLATFORM_ID = "x-platformid";
	private final String KEY_PHONE_NUMBER = "x-up-calling-line-id";
	private final String KEY_APP_NAME = "x-app-name";
	private final String KEY_APP_VERSION = "x-app-version";
	private final String KEY_HANDSET_VENDOR = "x-handset-vendor";
	private final String KEY_HANDSET_MODEL = "x-handset-model";
	private final String KEY_CHANNEL_ID = "x-channelid";
	private final String KEY_AUTH = "x-auth";
	// app mobile package key
	private final String KEY_MOBILE_PACKAGE = "x-mobilepackage";
	//cookie
	public final String KEY_COOKIE = "Cookie";
	
	// 应用名称前缀
	private final String PACKAGE_NAME_PREFIX = "com.velvalia.";
	private final String PACKAGE_NAME_SPLIT = ".";
	// 默认的应用名称（应用名称不符合规范时）
	private final String DEFAULT_APP_NAME = "velvalia";

	// Android平台标识
	private final String APP_PLATFORM = "Android ";

	/**
	 * Filled by getAccountInfo; each holds SHARED_DATA_EMPTY when no value is stored.
	 */
	private String mStrUserID;
	private String mStrPassword;

	// 上下文描述
	private Context mContext;

	// Header 值List
	private List<Header> mListHeader;

	/***
	 * 构造函数
	 */
	public HttpHeader(Context context)
	{
		mContext = context;
		mListHeader = new ArrayList<Header>();

		// 获取手机IMSI号内容
		String strValue = null;
		// Every header value is logged through Debug.i as it is added, except x-auth, which is
		// masked.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		// 添加电话号码
		strValue = tm.getLine1Number();
		BasicHeader phoneNumberHeader = new BasicHeader(KEY_PHONE_NUMBER, strValue);
		Debug.i(TAG, KEY_PHONE_NUMBER + " = " + strValue);

		mListHeader.add(phoneNumberHeader);

		// 添加手机IMSI号
		strValue = tm.getSubscriberId();
		BasicHeader subscriberIdHeader = new BasicHeader(KEY_SUBSCRIBER_ID, strValue);
		Debug.i(TAG, KEY_SUBSCRIBER_ID + " = " + strValue);

		mListHeader.add(subscriberIdHeader);

		// 添加平台SDK版本
		strValue = APP_PLATFORM;
		try
		{
			// Appends the SDK string, for example "Android " + "8" gives "Android 8".
			strValue += android.os.Build.VERSION.SDK;
		} catch (NumberFormatException e)
		{
			Log.e(TAG, "NumberFormatException: " + e);
		}

		BasicHeader platformIdHeader = new BasicHeader(KEY_PLATFORM_ID, strValue);
		Debug.i(TAG, KEY_PLATFORM_ID + " = " + strValue);

		mListHeader.add(platformIdHeader);

		// 添加程序名称与版本号
		// 获取APP名称，默认为sinovoice，应用包名遵循com.velvalia.appName规则
		String strPackageName = mContext.getPackageName();
		if (strPackageName.startsWith(PACKAGE_NAME_PREFIX))
		{
			// Uses the last dot-separated segment, so "com.velvalia.reader" gives "reader" and
			// "com.velvalia.a.b" gives "b"; packages outside the prefix fall back to the default
			// name.
			int nIndex = strPackageName.lastIndexOf(PACKAGE_NAME_SPLIT) + 1;
			strValue = strPackageName.substring(nIndex);
		} else
		{
			strValue = DEFAULT_APP_NAME;
		}

		BasicHeader appNameHeader = new BasicHeader(KEY_APP_NAME, strValue);
		Debug.i(TAG, KEY_APP_NAME + " = " + strValue);

		mListHeader.add(appNameHeader);

		// 获取APP版本号
		strValue = "";
		// If the package lookup throws, the version header is sent as an empty string.
		PackageManager packageManager = mContext.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(strPackageName, 0);
			strValue = packageInfo.versionName;
		} catch (Exception e)
		{
			Log.e(TAG, "Get PackageInfo Exception: " + e);
		}

		BasicHeader appVersionHeader = new BasicHeader(KEY_APP_VERSION, strValue);
		Debug.i(TAG, KEY_APP_VERSION + " = " + strValue);

		mListHeader.add(appVersionHeader);

		// 获取手机厂商、channel与mobilePackage
		// 需根据配置文件config.xml读取
		XmlConfigHandler configHandler = new XmlConfigHandler();
		String strConfig = "config.xml";
		AssetManager am = mContext.getResources().getAssets();
		InputStream is = null;
		// If config.xml cannot be opened, the stream stays null and the three default values below
		// are used.
		try
		{
			is = am.open(strConfig);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// 默认的vendor与channel值
		String strHandsetVendor = "BeijingInfoQuick";
		String strChannelID = "0";
		String strMobilePackage = "android-common";
		
		if (is != null)
		{
			// A parsed config replaces all three defaults at once with whatever the handler
			// returns.
			configHandler = (XmlConfigHandler) new XmlSaxParser(is, configHandler).getXMLHandler();
			strHandsetVendor = configHandler.getVendor();
			strChannelID = configHandler.getChannelId();
			strMobilePackage = configHandler.getMobilePackage();
		}

		BasicHeader handsetVendorHeader = new BasicHeader(KEY_HANDSET_VENDOR, strHandsetVendor);
		Debug.i(TAG, KEY_HANDSET_VENDOR + " = " + strHandsetVendor);

		mListHeader.add(handsetVendorHeader);

		// 添加channelID
		BasicHeader channelIdHeader = new BasicHeader(KEY_CHANNEL_ID, strChannelID);
		Debug.i(TAG, KEY_CHANNEL_ID + " = " + strChannelID);

		mListHeader.add(channelIdHeader);

		// 添加mobilePackage
		BasicHeader mobilePackageHeader = new BasicHeader(KEY_MOBILE_PACKAGE, strMobilePackage);
		Debug.i(TAG, KEY_MOBILE_PACKAGE + " = " + strMobilePackage);

		mListHeader.add(mobilePackageHeader);

		// 获取手机型号
		strValue = android.os.Build.MODEL;
		BasicHeader handsetModelHeader = new BasicHeader(KEY_HANDSET_MODEL, strValue);
		Debug.i(TAG, KEY_HANDSET_MODEL + " = " + strValue);

		mListHeader.add(handsetModelHeader);
		
		//添加cookie
		if (!HttpConstants.mapCookie.isEmpty())
		{
			String strCookie = getCookie();
			mListHeader.add(new BasicHeader(KEY_COOKIE, strCookie));
		}

		// 添加用户名与密码
		strValue = "";
		getAccountInfo();
		// Credentials are sent only when both the user ID and the password are stored; otherwise
		// x-auth carries an empty string.
		if (!mStrUserID.equals(HttpConstants.SHARED_DATA_EMPTY) &&
				!mStrPassword.equals(HttpConstants.SHARED_DATA_EMPTY))
		{
			// 上传用户名及密码用":"分割
			strValue = mStrUserID + ":" + mStrPassword;
			Debug.i(TAG, "UserID = " + mStrUserID);
			// 对内容用加密算法进行加密后上传服务器
			strValue = XorEncoder.Encode(strValue);
		}
		BasicHeader authHeader = new BasicHeader(KEY_AUTH, strValue);
		// 不在日志中输出认证内容
		Debug.i(TAG, KEY_AUTH + " = " + (TextUtils.isEmpty(strValue) ? "" : "******"));
		
		// x-auth is always the last header in the list, even when its value is empty.
		mListHeader.add(authHeader);
	}

	/**
	 * 获取需添加到http连接中的Header列表
	 */
	public List<Header> getHeader()
	{
		// Returns the live list built by the constructor, not a copy.
		return mListHeader;
	}

	/***
	 * 获取cookie信息
	 */
	private String getCookie()
	{
		// Produces "a=1;b=2;" with a trailing semicolon; pairs follow the HashMap's iteration
		// order, which is unspecified.
		StringBuffer bufferCookie = new StringBuffer();
		for (String key : HttpConstants.mapCookie.keySet())
		{
			bufferCookie.append(key).append("=").
			append(HttpConstants.mapCookie.get(key)).append(";");
		}
		return bufferCookie.toString();
	}
	
	/**
	 * 获取用户名与密码
	 */
	private void getAccountInfo()
	{
		// Missing keys default to SHARED_DATA_EMPTY, which the constructor checks to decide
		// whether to send credentials.
		SharedPreferences sharedData = mContext.getSharedPreferences(HttpConstants.SHARED_DATA_NAME, Context.MODE_PRIVATE);
		mStrUserID = sharedData.getString(HttpConstants.KEY_USER_ID, HttpConstants.SHARED_DATA_EMPTY);
		mStrPassword = sharedData.getString(HttpConstants.KEY_PASSWORD, HttpConstants.SHARED_DATA_EMPTY);
	}
}
