/*
 * Downloads a package file on a background thread and opens it with the system installer.
 * onPreExecute clears AdDialog.canDownload, and doInBackground saves the file to external storage.
 * onPostExecute shows a toast, starts the install view on success, and sets canDownload back in
 * either case.
 */
package com.fendafen.adsdk.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class ApkDownloadTask extends AsyncTask {

	private AdDialog adDialog;

	ApkDownloadTask(AdDialog dialog) {
		this.adDialog = dialog;
	}

	/**
	 * Any failure, including I/O errors and malformed URLs, is printed and turned into null, which
	 * onPostExecute treats as a failed download.
	 */
	private File download(String... params) {
		File ret = null;
		try {
			ret = downloadApk(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static File downloadApk(String apkUrl)
			throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Name and extension are cut at the last '.' and the last '/', so ".../pkg/app_v2.apk"
			// gives fileName "app_v2" and type "apk". If the last '.' comes before the last '/',
			// substring throws and the download fails.
			final String type = apkUrl.substring(apkUrl.lastIndexOf(".") + 1,
					apkUrl.length()).toLowerCase();
			final int start = apkUrl.lastIndexOf("/") + 1;
			final int end = apkUrl.lastIndexOf(".");
			final String fileName = apkUrl.substring(start, end);
			
			final URL url = new URL(apkUrl);

			final URLConnection conn = url.openConnection();
			conn.connect();
			in = conn.getInputStream();
			if (in == null) {
				throw new RuntimeException("stream is null");
			}
			final File dir = new File("/sdcard/zzss/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File("/sdcard/zzss/" + fileName + "." + type);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[128];
			int count = 0;
			// Copies in 128-byte chunks until read returns -1; an existing file with the same name
			// is overwritten.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}

			return file;

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}

	}

	@Override
	protected final Object doInBackground(Object... params) {
		return download((String[])params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		File file = (File) result;
		if (file == null) {
			// 下载失败，允许重新下载
			Toast.makeText(adDialog.activity, "下载ZZSS失败!", Toast.LENGTH_SHORT).show();
			adDialog.canDownload = true;
			return;
		}
		Toast.makeText(adDialog.activity, "下载ZZSS成功!", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		adDialog.activity.startActivity(intent);
		adDialog.canDownload = true;
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before the background work starts, so a second tap during the
		// download sees canDownload false.
		adDialog.canDownload = false;
	}
	
}
