package com.zalriria.android.dialogs;

import android.view.View;

/**
 * Receives the button presses and the dismissal of an AlertDialogFragment. The view is the button
 * pressed, or null when the press came from the hold-to-unlock buttons or the back button.
 */
public interface AlertDialogDelegate {
	void onAlertSubmit(View aView);
	void onAlertCancel(View aView);
	void onAlertLogout(View aView);
	void onAlertSuccess(View aView);
	void onAlertFailure(View aView);
	void onUnlockButtonCancel(View aView);
	void onAlertDismiss();
}
