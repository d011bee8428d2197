/*
 * Robolectric tests for AlertDialogFragment and ProgressDialogFragment inside a FragmentActivity.
 * show builds a fragment of a given type with the activity and the recording delegate, shows it,
 * and idles the main looper so its view exists. The delegate logs each callback with the resource
 * entry name of the view it receives, or "null". Tests click buttons, simulate timed presses with
 * touch events, and then check the log, the stored unsuccessfulLogoutAttempts count and the dialog
 * state.
 */
package com.zalriria.android.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalriria.android.R;
import com.zalriria.android.preferences.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity,
	 * preferences and call log.
	 */
	ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
	FragmentActivity activity = controller.get();
	SharedPreferences stored = activity.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
	List<String> calls = new ArrayList<>();
	AlertDialogFragment fragment;

	/**
	 * Maps a view to its resource entry name, or to "null" when a callback passes no view.
	 */
	String id(View v) { return v == null ? "null" : activity.getResources().getResourceEntryName(v.getId()); }

	AlertDialogDelegate delegate = new AlertDialogDelegate() {
		public void onAlertSubmit(View v) { calls.add("submit " + id(v)); }
		public void onAlertCancel(View v) { calls.add("cancel " + id(v)); }
		public void onAlertLogout(View v) { calls.add("logout " + id(v)); }
		public void onAlertSuccess(View v) { calls.add("success " + id(v)); }
		public void onAlertFailure(View v) { calls.add("failure " + id(v)); }
		public void onUnlockButtonCancel(View v) { calls.add("unlockCancel " + id(v)); }
		public void onAlertDismiss() { calls.add("dismiss"); }
	};

	View show(int type) {
		fragment = AlertDialogFragment.newInstance();
		fragment.setContext(activity);
		fragment.setDelegate(delegate);
		fragment.setType(type);
		// A tag per type, so two dialogs shown in one test keep separate tags.
		fragment.show(activity.getSupportFragmentManager(), "alert" + type);
		// Runs the pending fragment transaction so getView below returns the inflated face.
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	void click(View face, int id) { face.findViewById(id).performClick(); }

	/** The back button is the last child of the face's container. */
	void back(View face) {
		ViewGroup box = (ViewGroup) face.findViewById(R.id.containerBox);
		// Relies on the back button being placed last in containerBox.
		box.getChildAt(box.getChildCount() - 1).performClick();
	}

	/**
	 * A press of the given length without waiting: DOWN and UP at the same point, with the UP
	 * event time ms after the DOWN.
	 */
	static void hold(View button, long ms) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Compares the pixel at (32, 32) of a bitmap background with one exact ARGB value; any other
	 * kind of background counts as not green.
	 */
	static boolean green(View button) {
		return button.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(32, 32) == 0xFF1EAA3C;
	}

	@Test
	public void passwordLockReportsSubmitLogoutAndBackAsCancel() {
		// This preference selects the password face; without it the button lock is shown.
		stored.edit().putBoolean("usePasswordLock", true).commit();
		View face = show(AlertDialogFragment.TYPE_SIMPLE_PASSWORD_EXIT);
		click(face, R.id.alertSubmitButton);
		click(face, R.id.alertLogoutButton);
		back(face);
		// Back reports a cancel with no view.
		assertEquals(Arrays.asList("submit alertSubmitButton", "logout alertLogoutButton", "cancel null"), calls);
	}

	@Test
	public void buttonLockSucceedsOnAHoldOf2500msAndTurnsGreen() {
		View face = show(AlertDialogFragment.TYPE_SIMPLE_PASSWORD_EXIT); // the default lock
		Button unlock = (Button) face.findViewById(R.id.alertLockingButton);
		Button logout = (Button) face.findViewById(R.id.alertLogoutButton);
		// Worked presses: 2,499 ms on unlock and 100 ms on logout each report a failure; 2,500 ms
		// on unlock succeeds and turns it green; 3,000 ms on logout reports logout; back reports
		// unlockCancel.
		hold(unlock, 2499);
		hold(logout, 100);
		assertFalse(green(unlock) || green(logout));
		hold(unlock, 2500);
		assertTrue(green(unlock));
		assertFalse(green(logout));
		hold(logout, 3000);
		assertTrue(green(logout));
		back(face);
		assertEquals(Arrays.asList("failure null", "failure null", "success null", "logout null", "unlockCancel null"), calls);
	}

	@Test
	public void warningFacesReportTheirThreeButtons() {
		View home = show(AlertDialogFragment.TYPE_HOME_ACTIVITY_WARNING);
		click(home, R.id.alertSubmitButton);
		click(home, R.id.alertCancelButton);
		// The settings button reports through onAlertLogout.
		click(home, R.id.alertSettingsButton);
		View flash = show(AlertDialogFragment.TYPE_NO_FLASH_WARNING);
		click(flash, R.id.alertSubmitButton);
		click(flash, R.id.alertCancelButton);
		// On the flash face, the install button takes that same logout callback.
		click(flash, R.id.alertInstallButton);
		assertEquals(Arrays.asList("submit alertSubmitButton", "cancel alertCancelButton", "logout alertSettingsButton",
				"submit alertSubmitButton", "cancel alertCancelButton", "logout alertInstallButton"), calls);
	}

	@Test
	public void cancellingResetsFailedLogoutsAndReportsDismiss() {
		// Three failed attempts are stored first, so the reset to 0 after cancelling can be seen.
		new Preferences(activity).unsuccessfulLogoutAttempts(3);
		show(AlertDialogFragment.TYPE_SIMPLE_PASSWORD_EXIT);
		// Backing out of the dialog cancels it, which should reset the count and dismiss.
		fragment.getDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stored.getInt("unsuccessfulLogoutAttempts", -1));
		assertTrue(calls.contains("dismiss"));
		// The fragment no longer holds a dialog once dismissed.
		assertNull(fragment.getDialog());
	}

	@Test
	public void cancellingWithoutAContextResetsFailedLogoutsAndReportsOneDismiss() {
		// Runs both types without setContext, so the reset must work without the context given to
		// show.
		for (int type : new int[] {AlertDialogFragment.TYPE_HOME_ACTIVITY_WARNING, AlertDialogFragment.TYPE_SIMPLE_PASSWORD_EXIT}) {
			new Preferences(activity).unsuccessfulLogoutAttempts(3);
			fragment = AlertDialogFragment.newInstance();
			fragment.setDelegate(delegate);
			fragment.setType(type);
			fragment.show(activity.getSupportFragmentManager(), "alert" + type);
			shadowOf(Looper.getMainLooper()).idle();
			fragment.getDialog().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, stored.getInt("unsuccessfulLogoutAttempts", -1));
		}
		// Destroying the activity after the loop shows that the log still holds exactly one
		// dismiss per type.
		controller.pause().stop().destroy(); // no dialog left to report a dismiss
		assertEquals(Arrays.asList("dismiss", "dismiss"), calls);
	}

	@Test
	public void progressDialogShowsItsMessage() {
		ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
		progress.setMsg("Loading books");
		progress.show(activity.getSupportFragmentManager(), "progress");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Loading books", ((TextView) progress.getView().findViewById(R.id.progressTextMessage)).getText().toString());
		assertTrue(progress.getDialog().isShowing());
	}
}
