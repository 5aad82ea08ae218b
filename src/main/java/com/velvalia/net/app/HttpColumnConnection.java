/*
 * Requests the data for one XmlColumnSet from the URL it carries, parses the reply with an
 * XmlColumnResHandler and exposes the parsed XmlColumnResSet through getResSet(). connection()
 * builds and executes an HttpRequestTask, whose onPostExecute override sorts the outcome into no
 * network, bad status, XML error or success and then calls OnError or OnSuccess. mColumnRes is
 * null after any failure or after cancel(). cancel() relies on connection() having created
 * mPostTask.
 */
package com.velvalia.net.app;

import android.content.Context;
import android.util.Log;

import com.velvalia.net.txprotocol.ConnectionResult;
import com.velvalia.net.txprotocol.HttpConstants;
import com.velvalia.net.txprotocol.HttpRequestTask;
import com.velvalia.net.txprotocol.XmlColumnResHandler;
import com.velvalia.net.txprotocol.XmlColumnResSet;
import com.velvalia.net.txprotocol.XmlColumnSet;
import com.velvalia.teleblocker.R;

/**
 * 获取栏目连接
 */
public class HttpColumnConnection {

	public final int MSG_START_AUTO_ROLL = 0x08;

	private Context mContext;
	private final String TAG = "HttpColumnConnection";

	private XmlColumnResSet mColumnRes;
	private XmlColumnSet mColumn;
	private HttpRequestTask mPostTask;

	public HttpColumnConnection(Context context, XmlColumnSet columnSet) {
		this.mContext = context;
		this.mColumn = columnSet;
	}

	/**
	 * 开始连接
	 */
	public void connection() {
		getConnectionMesssage(mColumn);
	}

	/**
	 * 取消
	 */
	public void cancel() {
		mPostTask.cancel(true);
		mColumnRes = null;
	}

	/**
	 * 获得返回的结果集
	 * 
	 * @return
	 */
	public XmlColumnResSet getResSet() {
		return mColumnRes;
	}

	/**
	 * 连接成功调用
	 */
	protected void OnSuccess() {

	}

	/**
	 * 连接失败调用
	 * 
	 */
	protected void OnError(int code, String errorText) {

	}

	/**
	 * 获取栏目连接数据
	 * 
	 * @param columSet
	 */
	private void getConnectionMesssage(XmlColumnSet columSet) {
		// The URL is read from the column set given to the constructor each time connection()
		// runs, not when the object is built.
		String url = columSet.getColumnURL();
		Log.i(TAG, "column connection URL:" + url);

		XmlColumnResHandler columeHandler = new XmlColumnResHandler();

		mPostTask = new HttpRequestTask(mContext, columeHandler) {
			protected void onPostExecute(String errorText) {

				// 网络异常
				if (null == errorText) {
					Log.i(TAG, "get autoroll no network");
					mColumnRes = null;
					int code = ConnectionResult.RESULT_NO_NETWORK;
					String errText = mContext.getString(R.string.no_network);
					OnError(code, errText);
					// 请求异常
				} else {

					// For example, when the reply is the OK status followed by the split token and
					// more text, arrayTemp[0] trimmed equals HTTP_STATUS_OK and the success branch
					// runs.
					String[] arrayTemp = errorText.split(HttpConstants.HTTP_RESPONSE_SPLIT);

					// 请求成功
					if (HttpConstants.HTTP_STATUS_OK.equals(arrayTemp[0].trim())) {
						// This local hides the handler passed to the task; a null from
						// getXMLHandler() marks a failed parse.
						XmlColumnResHandler columeHandler = (XmlColumnResHandler) getXMLHandler();

						// xml解析正常
						if (columeHandler != null) {
							mColumnRes = columeHandler.getColumeResSet();
							OnSuccess();
							// xml解析异常
						} else {
							mColumnRes = null;
							int code = ConnectionResult.RESULT_XML_ERROR;
							String errText = mContext
									.getString(R.string.xml_error);
							OnError(code, errText);
							Log.i(TAG, "get autoroll parse error");
						}
						// 请求不成功
					} else {
						// Any status other than HTTP_STATUS_OK is reported as RESULT_BAD_REQUST,
						// and the raw status token is logged.
						mColumnRes = null;
						int code = ConnectionResult.RESULT_BAD_REQUST;
						String errText = mContext
								.getString(R.string.bad_requset);
						OnError(code, errText);
						Log.i(TAG, "get autoroll network faile , code:"
								+ arrayTemp[0]);
					}
				}
			}
		};

		mPostTask.execute(url);
	}
}
