package com.zalriria.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

import org.apache.commons.lang.ClassUtils;

/**
 * The app's stored settings and state, kept in one SharedPreferences file. A getter with no
 * argument reads a value, and the same name with one argument writes it.
 */
public class Preferences {
	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());

	public static final String PREFS_NAME = "zalriria_preferences";

	/**
	 * Every value of the generic (game and device) user is stored under a key with this prefix,
	 * so clearGenericUser() can remove them all.
	 */
	public static final String GENERIC_USER_PREFIX = "genericUser.";

	private static final String KEY_APP_IS_RUNNING = "appIsRunning";
	private static final String KEY_PLAYGROUND_STATE = "playgroundState";
	private static final String KEY_SERVER_SESSION_STATE = "serverSessionState";
	private static final String KEY_DEVICE_KEY = "deviceKey";
	private static final String KEY_NETWORK_SPEED = "networkSpeed";
	private static final String KEY_LOGIN_TOKEN = "loginToken";
	private static final String KEY_UNIQUE_ID = "uniqueID";
	private static final String KEY_MAX_CACHE_BYTES = "maxCacheBytes";
	private static final String KEY_USE_PASSWORD_LOCK = "usePasswordLock";
	private static final String KEY_HAS_FLASH_PLAYER = "hasFlashPlayer";
	private static final String KEY_ENTRY_POINT = "entryPoint";
	private static final String KEY_UNSUCCESSFUL_LOGOUT_ATTEMPTS = "unsuccessfulLogoutAttempts";

	Context mContext = null;
	SharedPreferences mSettings = null;

	public Preferences(Context aContext) {
		mContext = aContext;
		mSettings = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean appIsRunning() {
		return mSettings.getBoolean(KEY_APP_IS_RUNNING, false);
	}

	public void appIsRunning(boolean aRunning) {
		mSettings.edit().putBoolean(KEY_APP_IS_RUNNING, aRunning).apply();
	}

	public String playgroundState() {
		return mSettings.getString(KEY_PLAYGROUND_STATE, null);
	}

	public void playgroundState(String aState) {
		mSettings.edit().putString(KEY_PLAYGROUND_STATE, aState).apply();
	}

	public String serverSessionState() {
		return mSettings.getString(KEY_SERVER_SESSION_STATE, null);
	}

	public void serverSessionState(String aState) {
		mSettings.edit().putString(KEY_SERVER_SESSION_STATE, aState).apply();
	}

	public String deviceKey() {
		return mSettings.getString(KEY_DEVICE_KEY, null);
	}

	public void deviceKey(String aKey) {
		mSettings.edit().putString(KEY_DEVICE_KEY, aKey).apply();
	}

	/**
	 * "none" when there was no connection at the last check, else the network's type name, such
	 * as "WIFI". Null until NetworkDetector has run.
	 */
	public String networkSpeed() {
		return mSettings.getString(KEY_NETWORK_SPEED, null);
	}

	public void networkSpeed(String aSpeed) {
		mSettings.edit().putString(KEY_NETWORK_SPEED, aSpeed).apply();
	}

	/**
	 * Null when no one is logged in.
	 */
	public String loginToken() {
		return mSettings.getString(KEY_LOGIN_TOKEN, null);
	}

	/**
	 * One id per install: made on the first call and returned unchanged after that.
	 */
	public synchronized String uniqueID() {
		String id = mSettings.getString(KEY_UNIQUE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			mSettings.edit().putString(KEY_UNIQUE_ID, id).commit();
		}
		return id;
	}

	/**
	 * The app's own version name from its PackageInfo, or "" when it has none.
	 */
	public String versionName() {
		PackageInfo info = packageInfo();
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/**
	 * The app's own version code from its PackageInfo, or 0 when it cannot be read.
	 */
	public int versionCode() {
		PackageInfo info = packageInfo();
		return (info == null) ? 0 : info.versionCode;
	}

	private PackageInfo packageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot read our own package info ["+e+"]");
			return null;
		}
	}

	/**
	 * The cache ceiling in bytes; 0 when none is stored, which leaves Sweeper at its own default.
	 */
	public long maxCacheBytes() {
		return mSettings.getLong(KEY_MAX_CACHE_BYTES, 0L);
	}

	/**
	 * False (the default) selects the hold-to-unlock button dialog instead of the password one.
	 */
	public boolean usePasswordLock() {
		return mSettings.getBoolean(KEY_USE_PASSWORD_LOCK, false);
	}

	public void hasFlashPlayer(boolean aHasFlash) {
		mSettings.edit().putBoolean(KEY_HAS_FLASH_PLAYER, aHasFlash).apply();
	}

	public void setEntryPoint(boolean aEntryPoint) {
		mSettings.edit().putBoolean(KEY_ENTRY_POINT, aEntryPoint).apply();
	}

	public void unsuccessfulLogoutAttempts(int aCount) {
		mSettings.edit().putInt(KEY_UNSUCCESSFUL_LOGOUT_ATTEMPTS, aCount).apply();
	}

	/**
	 * Removes every value stored under GENERIC_USER_PREFIX. The login token, session state and
	 * the other settings are kept.
	 */
	public void clearGenericUser() {
		SharedPreferences.Editor editor = mSettings.edit();
		for (String key : mSettings.getAll().keySet()) {
			if (key.startsWith(GENERIC_USER_PREFIX)) {
				editor.remove(key);
			}
		}
		editor.apply();
	}
}
