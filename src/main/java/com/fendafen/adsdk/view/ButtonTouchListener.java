/*
 * Handles touches on the AdDialog banner buttons. A press highlights the button; a release clears
 * the highlight and either starts a package download or closes the dialog. Returning false leaves
 * the event to the button's own handling.
 */
package com.fendafen.adsdk.view;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

final class ButtonTouchListener implements View.OnTouchListener {
	private final ImageButton downloadButton;
	private final ImageButton closeButton;
	private AdDialog dialog;

	ButtonTouchListener(AdDialog dialog, ImageButton downloadButton, ImageButton closeButton) {
		this.dialog = dialog;
		this.downloadButton = downloadButton;
		this.closeButton = closeButton;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			

			v.setBackgroundColor(android.graphics.Color.parseColor("#EFA200"));
			
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
			if (downloadButton.equals(v)) {
				// Downloads only when external storage reports the "mounted" state, because
				// ApkDownloadTask writes there.
				if (Environment.getExternalStorageState().equals("mounted")) {
					// canDownload is false while an ApkDownloadTask is running, so repeated taps
					// only show a toast.
					if (dialog.canDownload) {
						Toast.makeText(dialog.activity, "ZZSS开始下载,请稍候!", Toast.LENGTH_SHORT).show();
						new ApkDownloadTask(dialog).execute(new String[] { "http://wap.brandads.example/ind/320/zzss320_stadsdk.apk" });
					} else {
						Toast.makeText(dialog.activity, "ZZSS已经开始下载,请稍候!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(dialog.activity, "没有找到SDCard!", Toast.LENGTH_SHORT).show();
				}
			} else if (closeButton.equals(v)) {
				// Dismissing runs AdDialog.onStop, which releases the WebView and restores the
				// orientation.
				dialog.dismiss();
			}

		}

		return false;
	}
}
