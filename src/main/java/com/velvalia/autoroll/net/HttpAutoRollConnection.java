/*
 * Fetches one column's auto-roll data by running an HttpRequestTask on the column URL with an
 * XmlAutoRollResHandler, then sorts the reply into success or an error code when the task
 * finishes. Results reach the caller through the OnSuccess and OnError hooks, which subclasses
 * override. After OnSuccess, getResSet returns the parsed set, and every error path leaves it
 * null. connection must run before destroy, because destroy cancels the task that connection
 * creates.
 */
package com.velvalia.autoroll.net;

import android.content.Context;
import android.util.Log;

import com.velvalia.net.txprotocol.ConnectionResult;
import com.velvalia.net.txprotocol.HttpRequestTask;
import com.velvalia.net.txprotocol.XmlColumnResSet;
import com.velvalia.net.txprotocol.XmlColumnSet;
import com.velvalia.teleblocker.R;

public class HttpAutoRollConnection
{
	private final String TAG = "AutoRollConntion";

	private Context mContext;
	private XmlColumnSet mColumn;
	private XmlColumnResSet mColumnRes;

	private HttpRequestTask mPostTask;

	// constant
	public final int MSG_START_AUTO_ROLL = 8;

	public HttpAutoRollConnection(Context mContext, XmlColumnSet soapColumeSet)
	{
		this.mContext = mContext;
		this.mColumn = soapColumeSet;
	}

	// connect
	public void connection()
	{
		getConnectionMesssage(mColumn);
	}
	
	// destroy
	public void destroy()
	{
		// Requires a prior connection call; otherwise mPostTask is null and this throws a
		// NullPointerException.
		mPostTask.cancel(true);
		mColumnRes = null;
	}
	
	public XmlColumnResSet getResSet()
	{
		return mColumnRes;
	}

	// post request
	private void getConnectionMesssage(XmlColumnSet columSet)
	{
		String params = columSet.getColumnURL();
		XmlAutoRollResHandler columeHandler = new XmlAutoRollResHandler();

		mPostTask = new HttpRequestTask(mContext, columeHandler)
		{
			// A null result is treated as no network; otherwise the reply's first ;-separated
			// field is the status code.
			@Override
			protected void onPostExecute(String result)
			{
				// handler the return information
				if (result == null)
				{
					mColumnRes = null;
					int code = ConnectionResult.RESULT_NO_NETWORK;
					String info = mContext.getString(R.string.no_network);
					OnError(code, info);
					Log.i(TAG, "get autoroll no network");
				}
				else
				{
					// the return of every message from webservice include
					// "result code;result info" ,
					String[] arrayTemp = result.split(";");

					// get the result code
					if ("200".equals(arrayTemp[0].trim()))
					{
						// On a 200 status the parsed set is read from the handler the task holds.
						XmlAutoRollResHandler columeHandler = (XmlAutoRollResHandler) getXMLHandler();
						if (columeHandler != null)
						{
							mColumnRes = columeHandler.getColumeResSet();
							OnSuccess();
						}
						else
						{
							mColumnRes = null;
							int code = ConnectionResult.RESULT_XML_ERROR;
							String info = mContext.getString(R.string.xml_error);
							OnError(code, info);
							Log.i(TAG, "get autoroll parse error");
						}
					}
					else
					{
						// Any status other than 200 is reported as a bad request, with the raw
						// code logged.
						mColumnRes = null;
						int code = ConnectionResult.RESULT_BAD_REQUST;
						String info = mContext
								.getString(R.string.bad_requset);
						OnError(code, info);
						Log.i(TAG, "get autoroll network faile , code:"
								+ arrayTemp[0]);
					}
				}
			}
		};

		// The column URL is the task's only argument.
		mPostTask.execute(new String[] { params });
	}

	/**
	 * Empty hooks to be overridden; OnError receives a ConnectionResult code and a localized
	 * message.
	 */
	protected void OnSuccess()
	{

	}

	protected void OnError(int code, String info)
	{

	}
}
