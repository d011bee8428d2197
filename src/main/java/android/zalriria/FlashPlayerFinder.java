package android.zalriria;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.commons.lang.ClassUtils;

/**
 * Asks the PackageManager whether the Flash player package is installed.
 */
public class FlashPlayerFinder {
	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());

	public static final String FLASH_PACKAGE = "com.adobe.flashplayer";

	Context mContext = null;

	public FlashPlayerFinder(Context aContext) {
		mContext = aContext;
	}

	/**
	 * @return true when the Flash player package is installed on this device
	 */
	public boolean isFlashInstalled() {
		boolean installed = false;
		try {
			mContext.getPackageManager().getPackageInfo(FLASH_PACKAGE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Flash player is not installed");
		}
		return installed;
	}
}
