package com.zalriria.common.misc;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Hides the status bar of one activity's window.
 */
public class StatusBarManager {
	Activity mActivity = null;

	public StatusBarManager(Activity aActivity) {
		mActivity = aActivity;
	}

	/**
	 * Makes the window full screen, which hides the status bar.
	 */
	public void disable() {
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
