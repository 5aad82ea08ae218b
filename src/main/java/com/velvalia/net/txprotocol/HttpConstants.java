/*
 * Shared string constants for the HTTP client code: request and response header names, the
 * separator that joins result fields, server result codes, storage names and URL paths. It also
 * holds one mutable static map of server cookies, which every new HttpHeader reads when it builds
 * its request headers.
 */
package com.velvalia.net.txprotocol;

import java.util.HashMap;
import java.util.Map;

/***
 * Http连接请求中使用的常量
 */
public class HttpConstants
{
	/**
	 * Keys under which the user ID and password are read from the SHARED_DATA_NAME preferences in
	 * HttpHeader.getAccountInfo.
	 */
	public static final String KEY_USER_ID= "UserID";
	public static final String KEY_PASSWORD = "Password";
	//连接成功后返回的状态代码
	public static final String HTTP_STATUS_OK = "200";

	//返回结果分割符
	public static final String HTTP_RESPONSE_SPLIT = ";";
	//Http Get 请求URL分割符
	public static final String HTTP_URL_SPLIT = "/";
	
	//账号信息表中结果值为新用户
	public static final String RES_NEW_USER = "NEW_USER";
	//账号信息表中结果值为老用户
	public static final String RES_EXIST_USER = "EXIST_USER";
	//登录时，密码错误
	public static final String RES_ERROR_PASSWORD = "ERROR_PASSWORD";
	//登录时，userID错误
	public static final String RES_ERROR_USERID = "ERROR_USERID";
	//无法识别的错误
	public static final String RES_ERROR_UNKNOWN = "ERROR_UNKNOWN";
	//应用名称错误
	public static final String RES_ERROR_APP_NAME = "ERROR_APP_NAME";
	//应用版本错误
	public static final String RES_ERROR_APP_VERSION = "ERROR_APP_VERSION";
	//平台SDK版本错误
	public static final String RES_ERROR_PLATFORM_SDK = "ERROR_PLATFORM_SDK";
	//表示重定向
	public static final String RES_REDIRECT = "REDIRECT";

	//账号信息读取日志文件名称
	public static final String ACCOUNT_INFO_NAME = "sinvoice_account.info";
	//存储用户名密码的共享数据区名称
	public static final String SHARED_DATA_NAME = "AndroidAccountInfo";
	//存储用户名密码为空的值
	public static final String SHARED_DATA_EMPTY = "AccountInfoEmpty";
	
	//官网的地址
	public static final String TIANXING_URL = "http://portal.example";
	//http response的存放文件名
	public static final String HTTP_POST_RESPONSE_FILE = "HttpResponse.xml";
	//第一次连接http response的存放文件名
	public static final String HTTP_SHAKE_RESPONSE_FILE = "HttpShakeHands.xml";

	//自动升级表的列名
	public static final String AUTO_ROLL_COLUMN_NAME = "AutoRoll";
	//设置返回结果
	public static final String RES_ENABLE_TAG = "true";
	/**
	 * The enable and disable tags are plain strings, so compare them with String.equals rather
	 * than parsing them as booleans.
	 */
	public static final String RES_DISABLE_TAG = "false";
	//已经对该平台进行升级
	public static final String RES_ALREADY_ENABLED = "ALREADY_ENABLED";
	//未对该平台进行升级
	public static final String RES_ALREADY_DISABLED = "ALREADY_DISABLED";
	//自动升级url
	public static final String AUTOROLL_DISABLE_URL = "/OperPlat/ChannelDisable/TXAndroid/";
	/**
	 * Relative paths that end with a separator, so any value appended to them becomes the last
	 * path segment.
	 */
	public static final String AUTOROLL_ENABLE_URL = "/OperPlat/ChannelEnable/TXAndroid/";

	//用户设置安装频道的底层表和字段名
	public static final String KEY_CHANNEL = "Channel";
	//返回结果头中关于http文件的格式
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	/**
	 * setResHeaders matches header names with String.equals, so each of these names must match the
	 * server's spelling exactly, including letter case.
	 */
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_CACHE_CONTROL = "Cache-Control";
	public static final String HEADER_EXPIRES = "Expires";
	public static final String HEADER_LAST_MODIFIED = "Last-Modified";
	public static final String HEADER_ETAG = "Etag";
	public static final String HEADER_LOCATION = "Location";

	//服务器cookie内容
	public static Map<String, String> mapCookie = new HashMap<String, String>();
}
