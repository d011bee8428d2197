package com.zalriria.android.initialization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalriria.android.preferences.Preferences;

import org.apache.commons.lang.ClassUtils;

/**
 * Checks for network connectivity once, at construction, and stores the answer in
 * Preferences.networkSpeed(): "none" without a connection, else the active network's type name.
 */
public class NetworkDetector {
	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());

	public static final String NO_NETWORK = "none";

	public NetworkDetector(Context aContext) {
		String speed = NO_NETWORK;
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if ((info != null) && info.isConnected()) {
			speed = info.getTypeName();
		}
		Log.d(TAG, "Network ["+speed+"]");
		new Preferences(aContext).networkSpeed(speed);
	}
}
