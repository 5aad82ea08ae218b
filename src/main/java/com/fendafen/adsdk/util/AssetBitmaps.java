package com.fendafen.adsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Shared SDK bitmaps, loaded lazily from assets into static fields.
 */
public final class AssetBitmaps {
	public static Bitmap buttonDownload;
	public static Bitmap buttonClose;
	public static Bitmap bannerBg;
	public static Bitmap bannerLine;
	public static Bitmap placeholder;

	public static boolean loadImages(Context ctx) {
		boolean result = true;
		try {
			// Only null fields are loaded, so repeat calls are cheap. After an IOException the
			// remaining fields stay null and the method returns false. A later call retries only
			// those fields.
			if (buttonDownload == null)
				buttonDownload = BitmapFactory.decodeStream(ctx.getAssets().open("button_download.png"));
			if (buttonClose == null)
				buttonClose = BitmapFactory.decodeStream(ctx.getAssets().open("button_close.png"));
			if (bannerBg == null)
				bannerBg = BitmapFactory.decodeStream(ctx.getAssets().open("banner_bg.png"));
			if (bannerLine == null)
				bannerLine = BitmapFactory.decodeStream(ctx.getAssets().open("banner_line.png"));
			if (placeholder == null)
				placeholder = Bitmap.createBitmap(35, 35, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
