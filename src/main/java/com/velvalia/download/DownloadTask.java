/*
 * Downloads one URL in the background into a ".tmp" file next to the target path, resumes from
 * that file's length, and renames it once all bytes arrive. doInBackground sends a Range request
 * from the current offset, writes the expected total into the database row, checks free space and
 * streams 1 KiB blocks, publishing percent and KiB progress. Failures either end the run or, in
 * retry mode, loop again after 5 seconds. Cancellation sets mIsExist so both loops stop, and the
 * owning control reads mDownloadState through getDownloadState while the worker updates it.
 */
package com.velvalia.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.velvalia.utils.Debug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 该类完成下载功能
 *
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> implements DownloadConsts
{
	/** 调试时的tag名称. */
	private final String TAG = "SoftDownloadTask";
	
	/** 设定下载缓冲区的最大值. */
	private final int DOWNLOAD_BUFFER_SIZE = 1024; 
	
	/** 文件路径分隔符. */
	private final String HTTP_FILE_SPLIT = "/"; 
	
	/** 临时文件的后缀名. */
	private final String TEMP_EXP = ".tmp";
	
	private Context mContext;
	
	/** 文件的存储路径. */
	private String mFilePath;
	
	private int mDownloadState;
	private int mDownloadMode;
	
	private int mDownloadId;
	
	/**
	 * Stop flag for both loops, set on completion, on a failure that is not retried, and by
	 * onCancelled.
	 */
	private boolean mIsExist;
	private HttpURLConnection mConn;
	
	/**
	 * Byte offset already written to the temp file; it serves as both the Range start and the seek
	 * position.
	 */
	private long mPosition;
	
	/**
	 * Constructor.
	 * @param context Context The specify context.
	 * @param downloadId int The id of the download record.
	 * @param filePath String The file name of download.
	 * @param downloadMode int 0 to retry after errors.
	 */
	public DownloadTask(Context context, int downloadId, String filePath, int downloadMode)
	{
		mContext = context;
		mDownloadId = downloadId;
		mFilePath = filePath;
		mDownloadMode = downloadMode;
	}

	public int getDownloadState()
	{
		return mDownloadState;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		int retState = DOWNLOAD_RESULT_OK;
		
		String strURL = params[0];
		// An empty path is reported as no directory, and the service then drops the control.
		if (mFilePath == null || "".equals(mFilePath)) 
		{
			mDownloadState = DOWNLOAD_STATE_PAUSE;
			return DOWNLOAD_RESULT_NO_DIR;
		}
		
		File destFile = new File(mFilePath);
		// An existing target file counts as done without any network access.
		if (destFile.exists())
		{
			mDownloadState = DOWNLOAD_STATE_COMPETION;
			return DOWNLOAD_RESULT_OK;
		}
		
		// 创建临时文件，最终下载时，再改文件的名称为合法的名称
		String tempfilePath = mFilePath + TEMP_EXP;
		Debug.i(TAG, "file name: " + tempfilePath);
		Debug.i(TAG, "url name: " + strURL);
		
		// 存放下载文件的路径
		int nIndex = mFilePath.lastIndexOf(HTTP_FILE_SPLIT);
		// The parent directory is everything before the last "/"; for example, "/sd/a/b.apk" gives
		// "/sd/a".
		String path = mFilePath.substring(0, nIndex);
		Debug.i(TAG, "file path: " + path);
		
		// 如果该文件夹不存在，创建该文件夹
		if (!new File(path).exists()) 
		{
			new File(path).mkdirs();
		}
		// 如果没有该临时文件，创建该临时文件；当前存在该临时文件，从其已有长度处续传。
		File tempFile = new File(tempfilePath);
		
		if (!tempFile.exists())
		{
			try
			{
				tempFile.createNewFile();
			}
			catch (IOException e) 
			{
				Debug.e(TAG, "Can't create temp file:" + e.toString());
				e.printStackTrace();
				long freeSize = DownloadTools.getExternalStorageAvailableSpace();
				Debug.e(TAG, "FreeSize = " + freeSize);
				mDownloadState = DOWNLOAD_STATE_PAUSE;
				return DOWNLOAD_RESULT_FILE_CANNOT_CREATE;
			}
			mPosition = 0;
		}
		else 
		{
			// An existing temp file resumes at its length; for example, 3000 bytes gives "Range:
			// bytes=3000-".
			mPosition = tempFile.length();
		}
		long fileSize = 0;
		
		// 当下载失败时，重新下载，里面会反复下载该文件
		while (!mIsExist && !isCancelled()) 
		{
			RandomAccessFile fos = null;
			BufferedInputStream bis = null;
			try 
			{
				mDownloadState = DOWNLOAD_STATE_CONNECTING;
				int i = 0;
				int process = 0;
				byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];
				mConn = (HttpURLConnection) new URL(strURL).openConnection();
				mConn.setConnectTimeout(6000);
				mConn.setRequestMethod("GET");
				mConn.setAllowUserInteraction(true);
				mConn.setRequestProperty("Range", "bytes=" + mPosition + "-");
				fos = new RandomAccessFile(tempFile, "rw");
				fos.seek(mPosition);

				long size = mConn.getContentLength();
				// When the server answers the Range request with only the remaining part, adding
				// mPosition gives the full size; for example, 3000 bytes on disk plus 7000
				// returned gives 10000.
				fileSize = size + mPosition;
				writeFileSize(fileSize);
				Debug.v(TAG, "network return size :" + size);
				long nAvailableSpace = DownloadTools.getExternalStorageAvailableSpace();
				Debug.i(TAG, "nAvailableSpace = " + nAvailableSpace);
				// Only the remaining part is compared with free space.
				if (size > nAvailableSpace) 
				{
					mDownloadState = DOWNLOAD_STATE_NO_SPACE;
					retState = DOWNLOAD_NO_SPACE;
					fos.close();
					break;
				} 
				else if (size > 0)
				{
					mDownloadState = DOWNLOAD_STATE_DOWNLOADING;
					bis = new BufferedInputStream(mConn.getInputStream());
					while (!mIsExist && !isCancelled() && (i = bis.read(buf, 0, DOWNLOAD_BUFFER_SIZE)) != -1) 
					{
						fos.write(buf, 0, i);
						mPosition += i;
						// 必须保证 fileSize > 0
						if(fileSize > 0){
							// For example, 5000 of 10000 bytes gives 50 percent, published
							// together with 9 and 4 KiB after the right shift by 10.
							process = (int)(mPosition*100/fileSize);
							publishProgress(process, (int) (fileSize >> 10), (int) (mPosition >> 10));
						}
					}
					bis.close();
					// If the stream ended early, mIsExist stays false, so the outer loop
					// reconnects from the new mPosition whatever the mode.
					if (mPosition >= fileSize) 
					{
						retState = DOWNLOAD_RESULT_OK;
						mDownloadState = DOWNLOAD_STATE_COMPETION;
						mIsExist = true;
						tempFile.renameTo(new File(mFilePath));
					}
				} 
				else if (size == 0)
				{
					// A zero length means nothing remains, so the temp file is taken as complete.
					retState = DOWNLOAD_RESULT_OK;
					mDownloadState = DOWNLOAD_STATE_COMPETION;
					mIsExist = true;
					tempFile.renameTo(new File(mFilePath));
				} 
				else
				{
					// A negative length, meaning the size is unknown, counts as no source; retry
					// mode keeps looping and other modes stop.
					retState = DOWNLOAD_RESULT_NO_SOURCE;
					mDownloadState = DOWNLOAD_STATE_PAUSE;
					
					// 获得下载的长度有问题时，根据下载模式决定是否重试
					if (mDownloadMode == DOWNLOAD_MODE_RETRY) {
						mIsExist = false;
					} else {
						mIsExist = true;
					}// end if
				}// end if
				fos.close();
			} 
			catch (IOException e) 
			{
				retState = DOWNLOAD_RESULT_NO_NETWORK;
				mDownloadState = DOWNLOAD_STATE_PAUSE;

				// 下载有异常时，根据下载模式决定是否重试
				if (mDownloadMode == DOWNLOAD_MODE_RETRY) {
					mIsExist = false;
				} else {
					mIsExist = true;
				}// end if
				
				Debug.e(TAG, "the error is:" + e.toString());
			}
			finally
			{
				try {
					if (bis != null) bis.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
			}

			if (mIsExist) {
				break;
			}// end if
			
			// Reaching here means a retry, so the state shows retry for 5 seconds before the loop
			// reconnects.
			mDownloadState = DOWNLOAD_STATE_RETRY;
			Debug.i(TAG, "the link :" + strURL + " begin download again.");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}// end while
		return retState;
	}// end doInBackground
	
	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
		// Setting the flag and disconnecting ends the read loop. The worker then leaves without
		// renaming, so the bytes written so far stay in the temp file for a later resume.
		mIsExist = true;
		// 中断下载
		if (mConn != null)
			mConn.disconnect();
		mDownloadState = DOWNLOAD_STATE_PAUSE;
	}
	
	private void writeFileSize(long size)
	{
		// Opens, updates and closes its own database handle on each call, which happens once per
		// connection attempt.
		DownloadDBHelper dbHelper = new DownloadDBHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadDBHelper.COLUMN_SIZE, size);
		
		String whereClause = DownloadDBHelper.COLUMN_ID + " = " + mDownloadId;
		db.update(DownloadDBHelper.TABLE_DOWNLOAD_LIST, values, whereClause, null);
		db.close();
	}
}
