package com.zalbeza.nationtv.live.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for the image downloader.
 */
public class CoreUtility {

	private CoreUtility() {
	}

	/**
	 * Decodes buffer scaled down by the largest power of two that still keeps both sides at least
	 * reqWidth by reqHeight, so a large photo is never held in memory at full size. For example, a
	 * 1000x800 image asked for at 240x240 is decoded with inSampleSize 2 (500x400), since 4 would
	 * give 250x200. Returns null when buffer is null, empty or not an image.
	 */
	public static Bitmap decodeSampledBitmapFromBuffer(byte[] buffer, int reqWidth, int reqHeight) {
		if (buffer == null || buffer.length == 0) {
			return null;
		}
		// First pass reads only the dimensions.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
	}

	/**
	 * Largest power of two that keeps width/size >= reqWidth and height/size >= reqHeight; 1 when the
	 * image is already at or below the requested size.
	 */
	static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
