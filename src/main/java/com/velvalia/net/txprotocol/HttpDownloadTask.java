/*
 * Downloads one URL to a local file on a background thread and returns a summary string.
 * doInBackground sends a GET with the headers from HttpHeader and streams the body through a
 * 128-byte buffer into a file named after the URL's last path segment. It reports percent progress
 * when the length is known and returns "code;reason;contentType;fileName", or null on any
 * exception. Call setDownloadPath before execute to choose the folder; the HTTP client is shut
 * down after the run.
 */
package com.velvalia.net.txprotocol;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloadTask extends AsyncTask<String, Integer, String>
{
	/**
	 * Log tag; every chunk written is logged under it.
	 */
	private final String TAG = "HttpDownloadTask";
	
	// Http连接过程数据存放器
	private HttpClient mHttpClient;

	// 下载数据存放的文件夹名
	private String mFilePath;
	// 上下文
	private Context mContext;
	// 请求数据名称:值
	private List<NameValuePair> mListEntity;
	
	// 下载BUFFER的大小
	private final int DOWNLOAD_BUFFER_SIZE = 128;
	
	public HttpDownloadTask(Context context)
	{
		// 初始化各个参数
		mContext = context;

		mListEntity = new ArrayList<NameValuePair>();
		mHttpClient = new DefaultHttpClient();
	}

	public void setDownloadPath(String strPath)
	{
		mFilePath = strPath;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			String strURL = params[0];
			
			//将文件名从URL中截取出来
			int nIndex = strURL.lastIndexOf(HttpConstants.HTTP_URL_SPLIT) + 1;
			String strFileName = strURL.substring(nIndex);

			// 直接通过Get方法请求, 不需要附加数据
			HttpGet httpGet = new HttpGet(strURL);
			// 添加http header信息
			List<Header> listHeader = new HttpHeader(mContext).getHeader();
			int nSize = listHeader.size();
			// Each request gets a fresh HttpHeader, so the stored credentials and cookies are
			// re-read for every download.
			for (int i = 0; i < nSize; ++i)
			{
				httpGet.addHeader(listHeader.get(i));
			}

			// 判断参数是否存在
			if (!mListEntity.isEmpty())
			{
			}
			// 执行连接并获取返回值
			HttpResponse httpResponse = mHttpClient.execute(httpGet);
			// 获取返回状态码
			int nResponseCode = httpResponse.getStatusLine().getStatusCode();
			// 获取返回Message说明
			String strResponseMessage = httpResponse.getStatusLine().getReasonPhrase();
			// 返回值为状态码和返回说明
			String strReturn = String.valueOf(nResponseCode) + HttpConstants.HTTP_RESPONSE_SPLIT + strResponseMessage;
			
			// 获取HttpEntity返回值
			HttpEntity httpEntity = httpResponse.getEntity();
			//获取该文件长度
			Long lResponseLength = httpEntity.getContentLength();
			//获取该文件类型
			String strContentType = httpEntity.getContentType() == null ? "" : httpEntity.getContentType().getValue();
			// An absent Content-Type becomes "", so the result always has four fields, e.g.
			// "200;OK;application/zip;b.apk".
			strReturn += HttpConstants.HTTP_RESPONSE_SPLIT + strContentType;
			strReturn += HttpConstants.HTTP_RESPONSE_SPLIT + strFileName;
			
			InputStream inputStream = httpEntity.getContent();
			if (inputStream != null)
			{
				FileOutputStream fos = null;

				// With no folder set, the file goes to the app's private storage; otherwise the
				// path is folder + "/" + name, and the folder must already exist or the stream
				// constructor throws.
				if (mFilePath == null)
				{
					//将文件存入系统空间中
					fos = mContext.openFileOutput(strFileName, Context.MODE_PRIVATE);
				} else
				{
					// 将文件存入指定的文件夹中
					fos = new FileOutputStream(mFilePath + HttpConstants.HTTP_URL_SPLIT + strFileName);
				}
				
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				
				// 按字节读取数据，存入对应的文件名中
				byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
				// Running total of bytes written, used as the numerator of the progress
				// percentage.
				int nCount = 0;
				
				try
				{
					while(true)
					{
						int nReadBytes = inputStream.read(buffer);
						if (nReadBytes == -1)
						{
							break;
						}
						bos.write(buffer, 0, nReadBytes);
						Log.i(TAG, "count: " + nCount);
						
						nCount += nReadBytes;
						
						// getContentLength returns a negative value when the length is unknown, so
						// progress is reported only for known sizes; for example, 64 of 256 bytes
						// gives (64/256)*100 = 25.
						if (lResponseLength > 0)
						{
							//每次写入后输出一次进度
							publishProgress((int) (((float)nCount / lResponseLength) * 100));
						}
						// Flushing after every chunk keeps the file on disk in step with the bytes
						// counted so far.
						bos.flush();
					}
				} finally
				{
					// 先关闭文件，网络流关闭失败时文件也已关闭
					bos.close();
					fos.close();
					inputStream.close();
				}
			}

			// The summary is returned for any status code, so callers must check the leading code
			// rather than assume success.
			return strReturn;
		} catch (Exception e)
		{
			// 输出错误日志
			Log.e(TAG, "doInBackground Exception: " + e);
		} finally
		{
			// Runs on success and on failure, which leaves this task's client unusable after one
			// download.
			mHttpClient.getConnectionManager().shutdown();
		}

		// A null return means an exception occurred, as opposed to a status string from a
		// completed response.
		return null;
	}

	@Override
	protected void onCancelled()
	{
		// Also shuts down the connection manager when the task is cancelled; the finally block in
		// doInBackground shuts it down too.
		mHttpClient.getConnectionManager().shutdown();
		Log.i(TAG, "onCancelled");
	}

	public void setListEntity(List<NameValuePair> listEntity)
	{
		this.mListEntity = listEntity;
	}
}
