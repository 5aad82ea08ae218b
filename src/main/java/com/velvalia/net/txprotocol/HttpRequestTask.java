/*
 * Sends one HTTP request on a background thread and feeds the response body to a SAX handler.
 * doInBackground sends a POST with a UTF-8 form body when setListEntity has supplied a non-empty
 * list, and a GET otherwise. Both paths attach HttpHeader's headers, copy the known response
 * headers into an HttpResHeaderSet and parse the body with XmlSaxParser. It returns "code;reason",
 * or null on any exception. Callers read getXMLHandler and getResHeaderSet after the task
 * finishes, and the client is shut down after that single run.
 */
package com.velvalia.net.txprotocol;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velvalia.net.utils.XmlSaxParser;

import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.xml.sax.helpers.DefaultHandler;

/***
 * 建立Http连接的线程
 */
public class HttpRequestTask extends AsyncTask<String, Integer, String>
{
	private final String TAG = "HttpRequestTask";
	
	//http连接结果对应的事件驱动解析类
	private DefaultHandler mDefaultHandler;
	// 请求数据名称:值
	private List<NameValuePair> mListEntity;
	// Http连接过程数据存放器
	private HttpClient mHttpClient;
	// 上下文
	private Context mContext;
	//http请求的返回数据头
	private HttpResHeaderSet mResHeaderSet;
	
	/**
	 * @param defaultHandler 在用事件驱动进行解析的文件中需要使用
	 */
	public HttpRequestTask(Context context, DefaultHandler defaultHandler)
	{
		// 初始化各个参数
		mContext = context;
		mHttpClient = new DefaultHttpClient();
		// The handler passed in receives the parse callbacks; after parsing it is replaced by the
		// handler XmlSaxParser returns.
		mDefaultHandler = defaultHandler;
	}
	
	/**
	 * 获取事件驱动解析类对应的实例
	 */
	public DefaultHandler getXMLHandler()
	{
		// Before doInBackground has parsed a body, this is still the handler given to the
		// constructor.
		return mDefaultHandler;
	}
	
	/**
	 * 获取http请求返回的头文件内容
	 */
	public HttpResHeaderSet getResHeaderSet()
	{
		// Null until a response has arrived, including when execute threw before any headers came
		// back.
		return mResHeaderSet;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			String strURL = params[0];
			String strReturn = null ;
			/**
			 * 分别为带数据和不带数据的请求方式：
			 * 有数据时用HttpPost，否则用HttpGet
			 */
			if (mListEntity != null && !mListEntity.isEmpty())
			{
				// POST is chosen only for a non-null, non-empty list; for example,
				// [("UserID","u")] is sent as the body "UserID=u".
				HttpPost httpPost = new HttpPost(strURL);
				httpPost.setEntity(new UrlEncodedFormEntity(mListEntity, HTTP.UTF_8));
				//添加http header信息
				List<Header> listHeader = new HttpHeader(mContext).getHeader();
				int nSize = listHeader.size();
				// The same header list is applied in both branches, so a header change in
				// HttpHeader affects POST and GET alike.
				for (int i = 0; i < nSize; ++i)
				{
					httpPost.addHeader(listHeader.get(i));
				}

				//执行连接并获取返回值
				HttpResponse httpResponse = mHttpClient.execute(httpPost);
				//获取HttpEntity返回值
				HttpEntity httpEntity = httpResponse.getEntity();
				//获取请求返回头值
				Header[] headers = httpResponse.getAllHeaders();
				// Headers are stored before the body is read, so they remain available even if
				// parsing throws and the task returns null.
				setResHeaders(headers);
				//获取返回状态码
				int nResponseCode = httpResponse.getStatusLine().getStatusCode();
				//获取返回Message说明
				String strResponseMessage = httpResponse.getStatusLine().getReasonPhrase();
				//返回值为状态码和返回说明
				strReturn = String.valueOf(nResponseCode) + HttpConstants.HTTP_RESPONSE_SPLIT + strResponseMessage;
				
				// The body is parsed whatever the status code, so error responses also reach the
				// handler, and a parse exception makes the task return null.
				InputStream inputStream = httpEntity.getContent();
				//调用事件驱动对内容进行处理
				if (inputStream != null)
				{
					mDefaultHandler = new XmlSaxParser(inputStream, mDefaultHandler).getXMLHandler();
				}
			} else
			{
				//直接通过Get方法请求，不需要附加数据
				HttpGet httpGet = new HttpGet(strURL);
				//添加http header信息
				List<Header> listHeader = new HttpHeader(mContext).getHeader();
				int nSize = listHeader.size();
				for (int i = 0; i < nSize; ++i)
				{
					httpGet.addHeader(listHeader.get(i));
				}

				//执行连接并获取返回值
				HttpResponse httpResponse = mHttpClient.execute(httpGet);
				//获取HttpEntity返回值
				HttpEntity httpEntity = httpResponse.getEntity();
				//获取请求返回头值
				Header[] headers = httpResponse.getAllHeaders();
				setResHeaders(headers);
				//获取返回状态码
				int nResponseCode = httpResponse.getStatusLine().getStatusCode();
				//获取返回Message说明
				String strResponseMessage = httpResponse.getStatusLine().getReasonPhrase();
				//返回值为状态码和返回说明
				strReturn = String.valueOf(nResponseCode) + HttpConstants.HTTP_RESPONSE_SPLIT + strResponseMessage;
				
				InputStream inputStream = httpEntity.getContent();
				//调用事件驱动对内容进行处理
				if (inputStream != null)
				{
					// Reassigning the field makes the parsed handler the one returned by
					// getXMLHandler.
					mDefaultHandler = new XmlSaxParser(inputStream, mDefaultHandler).getXMLHandler();
				}
			}
			
			return strReturn;
		} catch (Exception e)
		{
			// 输出错误日志
			Log.e(TAG, "doInBackground Exception: " + e);
		} finally
		{
			// Always runs, so each task instance's client serves exactly one request.
			mHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		// Shuts down the connection manager on cancel; the finally block in doInBackground shuts
		// it down again.
		mHttpClient.getConnectionManager().shutdown();
		Log.i(TAG, "onCancelled ");
	}
	
	public void setListEntity(List<NameValuePair> listEntity)
	{
		// Must be set before execute to get a POST; a null or empty list sends a GET.
		this.mListEntity = listEntity;
	}
	
	/***
	 * 通过http返回值头来解析对该http请求的回复内容类型
	 */
	private void setResHeaders(Header[] headers)
	{
		// A new set is created for each response; headers not listed are ignored, and if a name
		// repeats, the later value overwrites the earlier one.
		mResHeaderSet = new HttpResHeaderSet();
		
		for (Header header : headers)
		{
			Log.i(TAG, header.toString());
			if (header.getName().equals(HttpConstants.HEADER_CONTENT_TYPE))
			{
				//请求内容类型
				mResHeaderSet.setContentType(header.getValue());
			} else if(header.getName().equals(HttpConstants.HEADER_CONTENT_ENCODING))
			{
				//告知客户端使用哪一种内容解码方式
				mResHeaderSet.setContentEncoding(header.getValue());
			} else if (header.getName().equals(HttpConstants.HEADER_CONTENT_LENGTH))
			{
				//获取实体内容的大小
				mResHeaderSet.setContentLength(header.getValue());
			} else if (header.getName().equals(HttpConstants.HEADER_CACHE_CONTROL))
			{
				//表明客户端在不联系原始服务器的情况下，能对这个文档进行什么处理。
				//用于通知Web客户端对于该资源是否可以使用本地复制。
				mResHeaderSet.setCacheControl(header.getValue());
			} else if (header.getName().equals(HttpConstants.HEADER_EXPIRES))
			{
				//用于通知Web客户端对于该资源的缓存截至日期
				mResHeaderSet.setExpires(header.getValue());
			} else if (header.getName().equals(HttpConstants.HEADER_LAST_MODIFIED))
			{
				//用于通知Web客户端该资源上次修改的日期和时间
				mResHeaderSet.setLastModified(header.getValue());
			} else if (header.getName().equals(HttpConstants.HEADER_ETAG))
			{
				//是由Web服务器分配并用于通知Web客户端特定版本资源的标记值
				mResHeaderSet.setEtag(header.getValue());
			} else if (header.getName().equals(HttpConstants.HEADER_LOCATION))
			{
				//用于通知Web客户端将文档请求重定向到的位置
				mResHeaderSet.setLocation(header.getValue());
			}
		}
	}
}
