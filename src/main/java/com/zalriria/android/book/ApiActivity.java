package com.zalriria.android.book;

import android.app.Activity;
import android.os.AsyncTask;
import android.playrific.api.ApiRequestTask;
import android.util.Log;

import org.apache.commons.lang.ClassUtils;

/**
 * Fetches the text at a URL in the background. The delegate gets the text through
 * onApiTaskSuccess; when the fetch fails it gets onApiTaskError, then onApiTaskSuccess(null) so
 * that it can fall back to a stored copy.
 */
public class ApiActivity extends AsyncTask<String, Void, String> {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

	Activity mActivity;
	ApiActivityDelegate mDelegate = null;
	String mError = null;

	public ApiActivity(Activity aActivity) {
		mActivity = aActivity;
	}

	public void setDelegate(ApiActivityDelegate aDelegate) {
		mDelegate = aDelegate;
	}

	@Override
	protected String doInBackground(String... aUrl) {
		try {
			return ApiRequestTask.send(aUrl[0], "GET", "");
		} catch (Exception e) {
			mError = "Cannot fetch [" + aUrl[0] + "] [" + e + "]";
			return null;
		}
	}

	@Override
	protected void onPostExecute(String aResult) {
		if (mDelegate == null) {
			return;
		}
		if (mError != null) {
			Log.e(TAG, mError);
			mDelegate.onApiTaskError(mError);
		}
		mDelegate.onApiTaskSuccess(aResult);
	}
}
