package com.velvalia.download;

/**
 * 下载相关常量
 */
public interface DownloadConsts
{
	// 返回码常量, 0表示成功
	public final static int DOWNLOAD_RESULT_OK = 0;

	// 返回码常量，1表示没有网络
	public final static int DOWNLOAD_RESULT_NO_NETWORK = 1;

	// 返回码常量，2表示无可用下载源
	public final static int DOWNLOAD_RESULT_NO_SOURCE = 2;

	// 返回码常量,3表示指定目录不存在
	public final static int DOWNLOAD_RESULT_NO_DIR = 3;

	// 返回码常量,4表示创建文件失败
	public final static int DOWNLOAD_RESULT_FILE_CANNOT_CREATE = 4;

	// 返回码常量,5表示空间不足
	public final static int DOWNLOAD_NO_SPACE = 5;

	// 分割http响应字符串的常量
	public final static String HTTP_RESPONSE_SPLIT = ";";

	// 连接成功的代码
	public final static String SUCCESS_CODE = "200";

	// 空字符串常量
	public final static String EMPTY_STRING = "";

	// Download id键值
	public final static String KEY_DOWNLOAD_ID = "download_id";

	// 下载状态，连接中
	public final static int DOWNLOAD_STATE_CONNECTING = 0;

	// 下载状态，正在下载
	public final static int DOWNLOAD_STATE_DOWNLOADING = 1;

	// 下载状态，暂停
	public final static int DOWNLOAD_STATE_PAUSE = 2;

	// 下载状态，下载完成
	public final static int DOWNLOAD_STATE_COMPETION = 3;

	// 下载状态，正在重试
	public final static int DOWNLOAD_STATE_RETRY = 4;

	// 下载状态，空间不足
	public final static int DOWNLOAD_STATE_NO_SPACE = 5;

	// 下载状态，文件创建失败
	public final static int DOWNLOAD_STATE_FILE_CANNOT_CREATE = 6;

	// 下载模式，重试下载
	public final static int DOWNLOAD_MODE_RETRY = 0;

	// 下载模式，只下载一次
	public final static int DOWNLOAD_MODE_ONCE = 1;
}
