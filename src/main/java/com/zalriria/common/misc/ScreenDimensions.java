package com.zalriria.common.misc;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's display in pixels, read once at construction.
 */
public class ScreenDimensions {
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;

	public ScreenDimensions(Activity aActivity) {
		DisplayMetrics metrics = new DisplayMetrics();
		aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}
}
