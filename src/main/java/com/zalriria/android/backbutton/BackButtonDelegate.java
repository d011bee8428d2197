package com.zalriria.android.backbutton;

/**
 * Told when a BackButton is clicked.
 */
public interface BackButtonDelegate {
	void onBackButton();
}
