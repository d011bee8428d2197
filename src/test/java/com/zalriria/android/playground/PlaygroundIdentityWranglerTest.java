/*
 * Tests of PlaygroundIdentityWrangler. It reads the package's versionName and the device key in
 * Preferences to decide whether there is a playground identity, a version code and a login. It
 * also sets the device key from Build's model, manufacturer and brand. version() rewrites the
 * shadowed package info and the stored key before each case. One wrangler instance serves every
 * case and its answers follow those changes, so it must read them on each call.
 */
package com.zalriria.android.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zalriria.android.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundIdentityWranglerTest {
	/**
	 * JUnit builds a new instance for each test, so every test starts with fresh fields over the
	 * same application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final Preferences prefs = new Preferences(app);
	private final PlaygroundIdentityWrangler wrangler = new PlaygroundIdentityWrangler(app, prefs);

	private void version(String name, String deviceKey) {
		// Writes into the package manager's own stored info, so later package lookups see the new
		// versionName.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
		prefs.deviceKey(deviceKey);
	}

	private void assertLogin(String version, String deviceKey, String user, String password) {
		version(version, deviceKey);
		String msg = version + " " + deviceKey;
		// A null user means no login. Otherwise the username is the user plus @playground.example.
		// The message names the case if an assertion fails.
		assertEquals(msg, user == null ? null : user + "@playground.example", wrangler.getPlaygroundUsername());
		assertEquals(msg, password, wrangler.getPlaygroundPassword());
	}

	@Test
	public void identityAndVersionCodeFollowTheVersionSuffix() {
		// Each index holds one case. Suffixes 334, 358 and 393 give an identity and that number as
		// the code; 1.2.1334 also gives 334. The names 1.0, 2.0.394 and 2.0.3420 give no identity
		// and -1.
		String[] names = {"2.0.334", "2.0.358", "2.0.393", "1.2.1334", "1.0", "2.0.394", "2.0.3420"};
		boolean[] identity = {true, true, true, true, false, false, false};
		int[] code = {334, 358, 393, 334, -1, -1, -1};
		for (int i = 0; i < names.length; i++) {
			version(names[i], null);
			assertEquals(names[i], identity[i], wrangler.getPlaygroundIdentity());
			assertEquals(names[i], code[i], wrangler.versionCodeHelper());
			// The constructor that takes only the preferences must give the same code.
			assertEquals(names[i], code[i], new PlaygroundIdentityWrangler(prefs).versionCodeHelper());
		}
	}

	@Test
	public void loginFollowsSuffixAndDeviceKey() {
		// A bracketed key selects the variant for that key. kindle-fire or no key gives the base
		// login.
		assertLogin("2.0.334", "[Kurio]", "baby_animals.kurio", "baby_animals.kurio-password");
		assertLogin("2.0.334", "[Tabeo]", "baby_animals.tabeo", "baby_animals.tabeo-password");
		assertLogin("2.0.334", "kindle-fire", "baby_animals", "baby_animals-password");
		assertLogin("2.0.334", null, "baby_animals", "baby_animals-password");
		// no Tabeo variant for 335, no Kurio variant for 349, no device variant for 344
		assertLogin("2.0.335", "[Tabeo]", "funny_animals", "funny_animals-password");
		assertLogin("2.0.349", "[Kurio]", "christmas", "christmas-password");
		assertLogin("2.0.349", "[Tabeo]", "christmas.tabeo", "christmas.tabeo-password");
		assertLogin("2.0.344", "[Kurio]", "dr", "dr-password");
		assertLogin("2.0.350", null, "oceantales", "oceantales-password");
		// an identity suffix with no login, and no identity at all
		assertLogin("2.0.351", "[Kurio]", null, null);
		assertLogin("1.0", null, null, null);
	}

	@Test
	public void setDeviceKeyFromBuildFields() {
		String[][] cases = { // model, manufacturer, brand -> key
			{"Kurio 7S", "unknown", "tabeo", "[Kurio]"},
			{"robolectric", "unknown", "TABEO", "[Tabeo]"},
			{"Kindle Fire", "unknown", "Android", "kindle-fire"},
			{"robolectric", "Amazon", "Android", "kindle-fire"},
			{"robolectric", "Rockchip", "Android", "hottcorp"},
			{"robolectric", "unknown", "Android", "hottcorp"}, // nothing matches: the key is kept
		};
		// The first row shows the model outranks the brand: a model that matches one bracketed key
		// wins over a brand that names the other.
		for (String[] c : cases) {
			// ShadowBuild sets the Build fields that setDeviceKey reads.
			ShadowBuild.setModel(c[0]);
			ShadowBuild.setManufacturer(c[1]);
			ShadowBuild.setBrand(c[2]);
			// A fresh wrangler is made each time, but prefs is shared. The last row therefore
			// relies on the row before it having stored hottcorp.
			new PlaygroundIdentityWrangler(prefs).setDeviceKey();
			assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], prefs.deviceKey());
		}
	}
}
