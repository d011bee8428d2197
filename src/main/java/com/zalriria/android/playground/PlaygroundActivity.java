package com.zalriria.android.playground;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.screens.PlaygroundScreen;
import com.zalriria.common.misc.ScreenDimensions;

/**
 * Shows the playground layout built by PlaygroundScreen. The static fields are read by
 * PlaygroundScreen and ParentButton, so they are set before the screen is built.
 */
public class PlaygroundActivity extends Activity {
	public static Preferences mPrefs = null;
	public static ScreenDimensions mScreenDimensions = null;
	/**
	 * The display's density in dpi, for example 160.
	 */
	public static int mScreenDensity = 0;

	private PlaygroundScreen mScreen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = new Preferences(this);
		mScreenDimensions = new ScreenDimensions(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenDensity = metrics.densityDpi;

		mScreen = new PlaygroundScreen(this);
		setContentView(mScreen.getPlaygroundLayout());
	}
}
