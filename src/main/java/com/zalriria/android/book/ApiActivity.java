package com.zalriria.android.book;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.ClassUtils;

/**
 * Fetches the text at a URL in the background. The delegate gets the text through
 * onApiTaskSuccess; when the fetch fails it gets onApiTaskError, then onApiTaskSuccess(null) so
 * that it can fall back to a stored copy.
 */
public class ApiActivity extends AsyncTask<String, Void, String> {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());
	public static final int TIMEOUT_MS = 30000;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(aUrl[0]).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				mError = "HTTP status [" + status + "] from [" + aUrl[0] + "]";
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] data = new byte[4096];
				int n;
				while ((n = in.read(data)) != -1) {
					buf.write(data, 0, n);
				}
			} finally {
				in.close();
			}
			return buf.toString("UTF-8");
		} catch (Exception e) {
			mError = "Cannot fetch [" + aUrl[0] + "] [" + e + "]";
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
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
