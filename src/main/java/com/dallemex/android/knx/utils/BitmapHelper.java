/*
 * Wraps Bitmap.createScaledBitmap with filtering on, and returns a new bitmap of the requested
 * size.
 */
package com.dallemex.android.knx.utils;

import android.graphics.Bitmap;

public class BitmapHelper {
	/**
	 * Scales the bitmap to exactly width x height; the aspect ratio is not kept.
	 */
	public static Bitmap strechToFill(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
