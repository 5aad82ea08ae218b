/*
 * Performs a handshake request through HttpShakeHands with an XmlShakeResHandler, keeps the parsed
 * XmlShakeResSet and stores the returned user ID and password in private SharedPreferences. The
 * onPostExecute override first handles network, status and XML failures. For a parsed reply,
 * parseShakeMessage uses the response code to decide whether to save the credentials and call
 * OnSuccess, report OnError, or clear the stored account and start a fresh handshake. A retry only
 * happens when both stored values are present, and it clears them, so the next unrecognised code
 * goes to OnError instead of looping. destroy() needs connection() to have run first.
 */
package com.velvalia.net.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvalia.net.txprotocol.ConnectionResult;
import com.velvalia.net.txprotocol.HttpConstants;
import com.velvalia.net.txprotocol.HttpShakeHands;
import com.velvalia.net.txprotocol.XmlShakeResHandler;
import com.velvalia.net.txprotocol.XmlShakeResSet;
import com.velvalia.teleblocker.R;
import com.velvalia.utils.Debug;

public class HttpShakeHandConnection {

	private final String TAG = "ShakeHandConnection";
	/**
	 * 获取到上下文
	 */
	private Context mContext;

	/**
	 * 握手对象
	 */
	private HttpShakeHands mShakehands;
	
	/**
	 * 握手结果
	 */
	private XmlShakeResSet mShakeResSet;
	
	
	/**
	 * 初始化，传入上下文
	 * @param context
	 */
	public HttpShakeHandConnection(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 连接
	 */
	public void connection() {
		shakeHand();
	}
	
	
	/**
	 * 取消连接
	 */
	public void destroy() {
		// mShakehands is only assigned in shakeHand(), so this needs an earlier connection() call.
		mShakehands.cancel(true);
		mShakeResSet = null;
	}
	
	/**
	 * 获取返回值
	 * @return
	 */
	public XmlShakeResSet getShakeResSet() {
		return mShakeResSet;
	}
	
	/**
	 * 成功
	 */
	protected void OnSuccess() {
		
	}
	
	protected void OnError(int code, String errorText) {
		
	}
	
	/**
	 * 握手连接
	 */
	private void shakeHand() {
	
		// 握手请求
		XmlShakeResHandler shakeHandler = new XmlShakeResHandler();
		mShakehands = new HttpShakeHands(mContext, shakeHandler) {
			protected void onPostExecute(String errorText) {
				// 网络异常
				if (null == errorText) {
					Debug.i(TAG, "shake hand no network");
					mShakeResSet = null;
					int code = ConnectionResult.RESULT_NO_NETWORK;
					String errText = mContext.getString(R.string.no_network);
					OnError(code, errText);

					// 请求异常
				} else {
					
					String[] arrayTemp = errorText.split(HttpConstants.HTTP_RESPONSE_SPLIT);
					
					// 请求成功
					if (HttpConstants.HTTP_STATUS_OK.equals(arrayTemp[0].trim())) {
						// A null handler here is treated as an XML parse failure.
						XmlShakeResHandler shakeHandler = (XmlShakeResHandler) getXMLHandler();

						// xml解析正常
						if (shakeHandler != null) {
							mShakeResSet = shakeHandler
									.getShakeResSet();
							Debug.i(TAG, "shake hand xml parser ok");
							// Success is not signalled here; parseShakeMessage calls OnSuccess
							// only for recognised response codes.
							parseShakeMessage(mShakeResSet);

							// xml解析异常
						} else {
							Debug.i(TAG, "shake hand xml parser error");
							mShakeResSet = null;
							int code = ConnectionResult.RESULT_XML_ERROR;
							String errText = mContext.getString(R.string.xml_error);
							OnError(code, errText);
						}
						
						// 请求不成功
					} else {
						Debug.i(TAG, "shake hand network faile , code:"
								+ arrayTemp[0]);
						mShakeResSet = null;
						int code = ConnectionResult.RESULT_BAD_REQUST;
						String errText = mContext.getString(R.string.bad_requset);
						OnError(code, errText);
					}
				}
			}
		};
		 // The request target is fixed here rather than supplied by the caller.
		 mShakehands.execute("http://handshake.example");
	}

	/**
	 * 解析握手返回的消息，并保存握手ID信息
	 * 
	 * @param shakeResSet
	 */
	private void parseShakeMessage(XmlShakeResSet shakeResSet) {
		
		// equalsIgnoreCase is called directly on the code, so a reply without a response code
		// cannot be handled here.
		String resCode = shakeResSet.getResCode();
		//新用户 且已保存用户信息
		if (resCode.equalsIgnoreCase(HttpConstants.RES_NEW_USER)) {
			Debug.i(TAG, "shake hand message:NEW_USER");
			// NEW_USER and EXIST_USER both overwrite the stored account with the ID and password
			// from the reply before OnSuccess, while SUCCESS leaves storage untouched.
			saveAccountInfo(mContext, shakeResSet.getUserID(),
					shakeResSet.getPassword());
			OnSuccess();
			
		} else if (resCode.equalsIgnoreCase("SUCCESS")) {
			Debug.i(TAG, "shake hand message:SUCCESS");
			OnSuccess();
		} else if (resCode.equalsIgnoreCase(HttpConstants.RES_EXIST_USER)) {
			Debug.i(TAG, "shake hand messageEXIST_USER");
			saveAccountInfo(mContext, shakeResSet.getUserID(),
					shakeResSet.getPassword());
			OnSuccess();
		} else {
			// 其他返回码：登录失败时清空帐号信息后重新握手（注册）；注册失败则报告错误
			SharedPreferences sharedData = mContext.getSharedPreferences(HttpConstants.SHARED_DATA_NAME, Context.MODE_PRIVATE);
			// SHARED_DATA_EMPTY is also the default when a key is unset, so if either value is
			// missing there is no account to clear and the failure is reported instead of retried.
			if (sharedData.getString(HttpConstants.KEY_USER_ID, HttpConstants.SHARED_DATA_EMPTY).equals(HttpConstants.SHARED_DATA_EMPTY)
					|| sharedData.getString(HttpConstants.KEY_PASSWORD, HttpConstants.SHARED_DATA_EMPTY).equals(HttpConstants.SHARED_DATA_EMPTY)) {
				mShakeResSet = null;
				OnError(ConnectionResult.RESULT_BAD_REQUST, mContext.getString(R.string.bad_requset));
				return;
			}
			// Both values are cleared before the retry, so if the retry also returns an
			// unrecognised code the check above sends it to OnError.
			saveAccountInfo(mContext, HttpConstants.SHARED_DATA_EMPTY,
					HttpConstants.SHARED_DATA_EMPTY);
			// This replaces mShakehands with a new task, so a later destroy() cancels the retry
			// rather than the finished request.
			shakeHand();
			Debug.i(TAG, "shake hand message : userid error or unkown error");
		}

	}

	/**
	 * 保存帐号信息
	 * 
	 * @param context
	 * @param userID
	 * @param password
	 */
	private void saveAccountInfo(Context context, String userID,
			String password) {
		Debug.i("md5mode", "password saved");
		SharedPreferences sharedData = mContext.getSharedPreferences(
				HttpConstants.SHARED_DATA_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedData.edit();
		editor.putString(HttpConstants.KEY_USER_ID, userID);
		editor.putString(HttpConstants.KEY_PASSWORD, password);
		// commit() writes synchronously, so the stored values are already in place when the check
		// in parseShakeMessage next reads them.
		editor.commit();
	}
}
