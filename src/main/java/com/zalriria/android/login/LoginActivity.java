package com.zalriria.android.login;

import android.app.Activity;
import android.os.Bundle;

import com.zalriria.android.preferences.Preferences;
import com.zalriria.android.screens.LoginScreen;

/**
 * The entry screen that LauncherActivity launches: it shows the layout built by LoginScreen.
 */
public class LoginActivity extends Activity {
	/**
	 * Read by LoginScreen, so it is set before the screen is built.
	 */
	public static Preferences mPrefs = null;

	private LoginScreen mScreen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = new Preferences(this);
		mScreen = new LoginScreen(this);
		setContentView(mScreen.getLayout());
	}
}
