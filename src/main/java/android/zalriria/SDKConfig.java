package android.zalriria;

import android.content.Context;
import android.os.Build;

/**
 * Tells callers which SDK level the device runs. sdkVersion() is static, so it works with or
 * without an instance.
 */
public class SDKConfig {
	Context mContext = null;

	public SDKConfig(Context aContext) {
		mContext = aContext;
	}

	/**
	 * @return the SDK level of the running system, for example 35
	 */
	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
