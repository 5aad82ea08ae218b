/*
 * Loads four button and banner images from the app's assets into static fields and creates a blank
 * 35x35 placeholder. Fields that are already set are skipped, so repeated calls reuse them. An
 * IOException stops the remaining loads and returns false, leaving those fields null so that a
 * later call retries them.
 */
package com.fendafen.adsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmaps {
	public static Bitmap buttonDownload;
	public static Bitmap buttonClose;
	public static Bitmap bannerBg;
	public static Bitmap bannerLine;
	public static Bitmap placeholder;

	public static boolean loadImages(Context ctx) {
		boolean result = true;
		try {
			// try-with-resources closes each asset stream even when decoding throws.
			if (buttonDownload == null)
				try (InputStream in = ctx.getAssets().open("button_download.png")) {
					buttonDownload = BitmapFactory.decodeStream(in);
				}
			if (buttonClose == null)
				try (InputStream in = ctx.getAssets().open("button_close.png")) {
					buttonClose = BitmapFactory.decodeStream(in);
				}
			if (bannerBg == null)
				try (InputStream in = ctx.getAssets().open("banner_bg.png")) {
					bannerBg = BitmapFactory.decodeStream(in);
				}
			if (bannerLine == null)
				try (InputStream in = ctx.getAssets().open("banner_line.png")) {
					bannerLine = BitmapFactory.decodeStream(in);
				}
			if (placeholder == null)
				placeholder = Bitmap.createBitmap(35, 35, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
