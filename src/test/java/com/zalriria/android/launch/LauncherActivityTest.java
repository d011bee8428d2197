/*
 * Robolectric tests of the app's entry points. LauncherActivity resets saved state, records device
 * facts and opens LoginActivity for a result. ShortcutCreatorActivity returns a home-screen
 * shortcut intent. The first test seeds preferences, the package manager and connectivity before
 * building the launcher, then reads back what the launcher stored.
 */
package com.zalriria.android.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.zalriria.HttpAnchor;

import com.zalriria.android.R;
import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.login.LoginActivity;
import com.zalriria.android.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Before
	public void clearAnchor() {
		// httpClient is static. Without clearing it, a client from an earlier test would satisfy
		// the null check below.
		HttpAnchor.clear();
	}

	@Test
	public void startResetsStateAndOpensLoginScreenWithVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences settings = app.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
		// Marks the app as running so the test can see the launcher reset the flag to false.
		new Preferences(app).appIsRunning(true);
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// Installs a package under the name the launcher looks for, so hasFlashPlayer should be
		// stored as true.
		shadowOf(app.getPackageManager()).installPackage(flash);
		// With no active network, the stored speed should be none.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

		// The read defaults to true, so a false result can only come from a stored false.
		assertFalse(settings.getBoolean("appIsRunning", true));
		assertEquals("stateUninitialized", launcher.mPrefs.playgroundState());
		assertTrue(settings.getBoolean("hasFlashPlayer", false));
		assertEquals("none", launcher.mPrefs.networkSpeed());
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		// The login screen is started for a result under RESULT_CODE_LOGIN.
		assertEquals(WorkerActivityLauncher.RESULT_CODE_LOGIN, started.requestCode);
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// Polls for up to 5 s of wall time by sleeping, not by idling the looper, so the client
		// must be set by work running on its own.
		for (long end = System.currentTimeMillis() + 5000; HttpAnchor.httpClient == null && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		assertTrue(HttpAnchor.httpClient != null);

		// Built from the launcher's own intent, so the login screen sees exactly what the launcher
		// passed.
		Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		TextView version = (TextView) login.findViewById(R.id.loginVersionDetails);
		// The version is shown as name (code), here 1.0 and 1.
		assertEquals("1.0 (1)", version.getText().toString());
	}

	@Test
	public void shortcutCreatorReturnsInstallShortcutForLauncher() {
		ShortcutCreatorActivity creator = Robolectric.buildActivity(ShortcutCreatorActivity.class).setup().get();

		// The creator sets its result and finishes as soon as it is set up.
		assertTrue(creator.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
		Intent result = shadowOf(creator).getResultIntent();
		// The result uses the launcher install-shortcut format: a name extra plus an inner intent
		// that launches LauncherActivity.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", result.getAction());
		assertEquals(creator.getString(R.string.shortcutName), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LauncherActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
	}
}
