package com.zalriria.android.backbutton;

import android.view.View;

/**
 * Told when a ParentButton is clicked, with the clicked view.
 */
public interface ParentButtonDelegate {
	void onParentButton(View aView);
}
