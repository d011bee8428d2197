package com.zalriria.android.bitmaps;

import android.graphics.Bitmap;

/**
 * Tells how many bytes a bitmap's pixels take.
 */
public class BitmapSizer {
	/**
	 * @return the bytes of the bitmap's pixels, for example 4,000,000 for a 1000x1000 ARGB_8888
	 *         bitmap; 0 once it is recycled
	 */
	public static int getSizeInBytes(Bitmap aBitmap) {
		return aBitmap.isRecycled() ? 0 : aBitmap.getByteCount();
	}
}
