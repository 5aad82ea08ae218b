/*
 * Android helpers that turn a colour string, with or without a leading hash, into a colour int and
 * load an image file as a square thumbnail.
 */
package com.velvalia.net.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public class NetTools {

	public static int parseColor(String strColor) {
		String str;

		// An empty string fails here, before Color.parseColor sees it.
		if (strColor.charAt(0) == '#') {
			str = strColor;
		} else {
			str = "#" + strColor;
		}

		return Color.parseColor(str);
	}

	public static Bitmap getThumbBitmap(String imagePath, int height) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outHeight = height;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		options.inJustDecodeBounds = false;
		// Sample size is outHeight / height, rounded up
		int nRatio = 10 * options.outHeight / height;
		// With height 100, an outHeight of 250 gives 25, which is raised to 35 and yields 3; an
		// outHeight of 50 gives 5, then 15, and yields 1.
		if (nRatio % 10 != 0) {
			nRatio += 10;
		}
		nRatio /= 10;
		if (nRatio <= 0) {
			nRatio = 1;
		}
		options.inSampleSize = nRatio;
		
		Bitmap b = BitmapFactory.decodeFile(imagePath, options);
		
		return Bitmap.createScaledBitmap(b, height, height, true);
	}

}
