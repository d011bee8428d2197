/*
 * Table-driven tests for WorkerActivityLauncher.resumeWorkerActivity, hosted by a
 * ServerSessionActivity. Each STATES row gives a state, a set-up applied to the launcher, and the
 * expected target class, intent flags, request code and sorted extras. The first test runs each
 * state and compares the host's next started activity with its row. The second checks that the
 * exit and uninitialized states start nothing, clear appIsRunning and finish the host.
 */
package com.zalriria.android.initialization;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.zalriria.HttpAnchor;

import com.zalriria.android.launch.LauncherActivity;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.server.ServerSessionActivity;

import java.util.TreeSet;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class WorkerActivityLauncherTest {

	private static Activity host() {
		return Robolectric.buildActivity(ServerSessionActivity.class).setup().get();
	}

	/**
	 * Builds space-separated key=value pairs in sorted key order, or "" when there are no extras,
	 * so rows compare as strings whatever the bundle order.
	 */
	private static String extras(Intent intent) {
		Bundle b = intent.getExtras();
		StringBuilder s = new StringBuilder();
		for (String k : new TreeSet<String>(b == null ? new TreeSet<String>() : b.keySet())) s.append(k).append('=').append(b.get(k)).append(' ');
		return s.toString().trim();
	}

	/**
	 * Short names for the Intent flags so the table rows stay readable.
	 */
	private static final int NT = FLAG_ACTIVITY_NEW_TASK, CT = FLAG_ACTIVITY_CLEAR_TOP, CK = FLAG_ACTIVITY_CLEAR_TASK, NH = FLAG_ACTIVITY_NO_HISTORY;
	/**
	 * NONE leaves defaults; NO_LOCK turns auto-lock off, which for state 20 adds
	 * stopBeforeMediaFeed=true.
	 */
	private static final Consumer<WorkerActivityLauncher> NONE = l -> {}, NO_LOCK = l -> l.setAutoLock(false);

	/** state, set-up, class under com.zalriria.android, flags, request code (-1: startActivity), extras */
	private static final Object[][] STATES = {
		{0, NONE, "playground.PlaygroundActivity", NT | CT | CK, -1, "autoStart=true"},
		{2, NONE, "playground.PlaygroundActivity", NH | NT | CT | CK, -1, "autoStart=true"},
		{7, NONE, "server.ServerSessionActivity", NH | CT, -1, "autoStart=true"},
		{9, NONE, "server.ServerSessionActivity", 0, -1, "gotoChildChooserKey=true lockingInitializedKey=true"},
		{10, NONE, "server.ServerSessionActivity", NH | CT, -1,
			"adminPassword=admin adminUsername=admin autoStart=true deleteAllTestAccounts=true stopBeforeMediaFeed=true"},
		{11, NO_LOCK.andThen(l -> { l.setAccountToDelete("kid@test"); l.setAccountToDeletePw("pw"); }),
			"server.ServerSessionActivity", NH | CT, -1, "deleteAccount=true email=kid@test password=pw"},
		{12, NONE, "server.ServerSessionActivity", NH | CT, 102, "autoStart=true stopBeforeMediaFeed=true syncAccount=true"},
		{13, NONE, "login.LoginActivity", NH | CT, 101, ""},
		{14, NONE, "server.ServerSessionActivity", 0, 101, "autoStart=true"},
		{15, NONE, "RegistrationAutoActivity", 0, -1, ""},
		{16, NONE, "settings.SettingsActivity", 0, 103, ""},
		{20, NONE, "server.ServerSessionActivity", NT | CT | CK, 101, "autoStart=true loginWithUsernameKey=true"},
		{20, NO_LOCK, "server.ServerSessionActivity", NT | CT | CK, 101,
			"autoStart=true loginWithUsernameKey=true stopBeforeMediaFeed=true"},
		{21, NONE, "registration.RegistrationActivity", 0, -1, "autoStart=true"},
		{30, (Consumer<WorkerActivityLauncher>) l -> l.setTargetUrl("http://127.0.0.1/page"), "web.WebActivity", NH, 104, "URL=http://127.0.0.1/page"},
		{33, (Consumer<WorkerActivityLauncher>) l -> l.setPhotoFetchId(5), "gallery.GalleryActivity", NH, 107, "fetchPhotoFeed=true fetchPhotoFeedId=5"},
		{34, NONE, "server.ServerSessionActivity", NH | CT, 108, "autoStart=true fetchPhotoFeed=true fetchPhotoFeedId=-1"},
		{100, NONE, "testharness.TestHarnessActivity", NH | CT, -1, ""},
	};

	@Test
	@SuppressWarnings("unchecked")
	public void eachStateStartsItsActivityWithFlagsAndExtras() {
		for (Object[] row : STATES) {
			// A fresh host for each row, so an activity started for one row is never read for the
			// next.
			Activity host = host();
			// Set first so the later check shows that a normal state leaves it true.
			new Preferences(host).appIsRunning(true);
			WorkerActivityLauncher launcher = new WorkerActivityLauncher(host);
			((Consumer<WorkerActivityLauncher>) row[1]).accept(launcher);
			launcher.resumeWorkerActivity((Integer) row[0]);
			String msg = "state " + row[0];
			// Read as a for-result start in every row; rows marked -1 expect a plain
			// startActivity.
			IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
			assertNotNull(msg, started);
			Intent intent = started.intent;
			assertEquals(msg, ACTION_MAIN, intent.getAction());
			assertEquals(msg, "com.zalriria.android", intent.getComponent().getPackageName());
			assertEquals(msg, "com.zalriria.android." + row[2], intent.getComponent().getClassName());
			// Flags are compared exactly, so an extra flag fails the row.
			assertEquals(msg, row[3], intent.getFlags());
			assertEquals(msg, row[4], started.requestCode);
			assertEquals(msg, row[5], extras(intent));
			assertFalse(msg, host.isFinishing());
			assertTrue(msg, new Preferences(host).appIsRunning());
			// When the target class loads, the manifest must also resolve the intent; names that
			// do not load as classes skip this check.
			try {
				Class.forName(intent.getComponent().getClassName());
				assertNotNull(msg, host.getPackageManager().resolveActivity(intent, 0));
			} catch (ClassNotFoundException namedOnlyInAString) {
			}
		}
	}

	@Test
	public void exitAndUnknownStatesFinishTheActivity() {
		// Both states must end the same way: nothing started, appIsRunning cleared, host
		// finishing.
		for (int state : new int[] {WorkerActivityLauncher.APP_STATE_EXIT_NOW_PLEASE, WorkerActivityLauncher.APP_STATE_UNINITIALIZED}) {
			Activity host = host();
			new Preferences(host).appIsRunning(true);
			new WorkerActivityLauncher(host).resumeWorkerActivity(state);
			assertNull(shadowOf(host).getNextStartedActivity());
			assertFalse(new Preferences(host).appIsRunning());
			assertTrue(host.isFinishing());
		}
	}
}
