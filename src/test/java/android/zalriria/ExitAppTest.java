/*
 * Checks what the static ExitApp.now() does through an ExitApp built on an activity: a goodbye
 * toast, the exit flag set, the generic user keys dropped while other stored values stay, the
 * running mark cleared, and the activity finishing without starting another.
 */
package android.zalriria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.server.ServerSessionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitAppTest {

	@Test
	public void nowClosesTheApp() {
		Activity activity = Robolectric.buildActivity(ServerSessionActivity.class).setup().get();
		new Preferences(activity).appIsRunning(true);
		SharedPreferences stored = activity.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
		// One value under the generic user prefix and one outside it, so the test can tell which
		// stored values the exit removes.
		stored.edit().putString(Preferences.GENERIC_USER_PREFIX + "email", "kid@test").putString("loginToken", "t").commit();

		// The flag is read on this instance after the static call, so now() must reach the
		// instance built here.
		ExitApp exit = new ExitApp(activity);
		assertFalse(exit.getExitNowFlag());
		ExitApp.now();

		assertEquals("Closing the app. Goodbye!", ShadowToast.getTextOfLatestToast());
		assertTrue(exit.getExitNowFlag());
		assertEquals(3, exit.getResumeWorkerState());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(stored.contains(Preferences.GENERIC_USER_PREFIX + "email"));
		assertEquals("t", stored.getString("loginToken", null));
		assertFalse(new Preferences(activity).appIsRunning());
		assertTrue(activity.isFinishing());
	}
}
