/*
 * Fetches a result set from a caller-supplied URL by running an HttpRequestTask with an
 * XmlChannelResHandler, then reports the outcome through the overridable OnSuccess and OnError
 * hooks. Callers build it with a context and URL, call connection() to start the request, and read
 * getResSet() once OnSuccess runs. On every failure path the result set is reset to null before
 * OnError is called, so a null from getResSet() means no usable reply.
 */
package com.velvalia.net.app;

import android.content.Context;
import android.util.Log;

import com.velvalia.net.txprotocol.ConnectionResult;
import com.velvalia.net.txprotocol.HttpConstants;
import com.velvalia.net.txprotocol.HttpRequestTask;
import com.velvalia.net.txprotocol.XmlChannelResHandler;
import com.velvalia.net.txprotocol.XmlChannelResSet;
import com.velvalia.teleblocker.R;

public class HttpChannelEnableConnection {

	private final String TAG = "ChannelEnableConnection";
	private HttpRequestTask mPostTask;
	private Context mContext;

	private XmlChannelResSet mChannelResSet;


	/**
	 * 服务器通道URL
	 */
	private String url;

	/**
	 * 初始化，传入上下文以及URL
	 * 
	 * @param context
	 * @param url
	 */
	public HttpChannelEnableConnection(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	/**
	 * 开始连接
	 */
	public void connection() {
		getConnectionMesssage();
	}

	/**
	 * 取消
	 */
	public void cancel() {
		// Requires an earlier connection() call, because mPostTask is only created in
		// getConnectionMesssage.
		mPostTask.cancel(true);
		mChannelResSet = null;
	}

	/**
	 * 获取返回的结果set
	 * 
	 * @return
	 */
	public XmlChannelResSet getResSet() {
		return mChannelResSet;
	}

	/**
	 * Empty hook called after mChannelResSet already holds the parsed reply, so an override can
	 * read getResSet() directly.
	 */
	protected void OnSuccess() {

	}

	protected void OnError(int code, String errorText) {

	}

	/**
	 * 获取网器软件通道发现信息
	 */
	private void getConnectionMesssage() {

		Log.i(TAG, "enable URL :" + url);
		XmlChannelResHandler channelHandler = new XmlChannelResHandler();
		mPostTask = new HttpRequestTask(mContext, channelHandler) {
			protected void onPostExecute(String errorText) {

				// 网络异常
				if (null == errorText) {
					mChannelResSet = null;
					int code = ConnectionResult.RESULT_NO_NETWORK;
					String errText = mContext.getString(R.string.no_network);
					OnError(code, errText);
					Log.i(TAG, "channel enable no network");
					// 请求异常
				} else {

					// A null argument means no network, so only non-null strings reach this split;
					// the text before the first HTTP_RESPONSE_SPLIT, trimmed, is compared as the
					// status.
					String[] arrayTemp = errorText.split(HttpConstants.HTTP_RESPONSE_SPLIT);

					// 请求成功
					if (HttpConstants.HTTP_STATUS_OK.equals(arrayTemp[0].trim())) {
						// getXMLHandler() returning null is taken as a parse failure and reported
						// as RESULT_XML_ERROR.
						XmlChannelResHandler cnResHandler = (XmlChannelResHandler) getXMLHandler();

						// xml解析正常
						if (cnResHandler != null) {
							mChannelResSet = cnResHandler.getChannelResSet();
							OnSuccess();
							// xml解析异常
						} else {
							mChannelResSet = null;
							int code = ConnectionResult.RESULT_XML_ERROR;
							String errText = mContext.getString(R.string.xml_error);
							OnError(code, errText);

							Log.i(TAG, "channel enable xml parse error");
						}
						// 请求不成功
					} else {
						mChannelResSet = null;
						int code = ConnectionResult.RESULT_BAD_REQUST;
						String errText =  mContext.getString(R.string.bad_requset);
						OnError(code, errText);
						Log.i(TAG, "channel enable bad request , code:"
								+ arrayTemp[0]);
					}
				}
			}
		};

		// The onPostExecute override above receives the outcome of this request and picks which
		// hook to call.
		mPostTask.execute(url);
	}
}
