package android.playrific.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.ClassUtils;

/**
 * Sends one request to an API. execute(url, method, key1, value1, key2, value2, ...) puts the
 * pairs in the query string for GET and in a form body for POST, then hands the response body
 * (or the error) to the delegate on the main thread. A non-2xx status counts as an error.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());
	public static final int TIMEOUT_MS = 30000;

	Context mContext;
	ApiRequestDelegate mDelegate = null;
	String mError = null;

	public ApiRequestTask(Context aContext) {
		mContext = aContext;
	}

	public void setDelegate(ApiRequestDelegate aDelegate) {
		mDelegate = aDelegate;
	}

	@Override
	protected String doInBackground(String... aParams) {
		try {
			return send(aParams[0], aParams[1].toUpperCase(), encodeForm(aParams));
		} catch (Exception e) {
			mError = "Request to [" + aParams[0] + "] failed [" + e + "]";
			return null;
		}
	}

	/**
	 * Sends one request and returns the response body; a non-2xx status throws. aForm goes in the
	 * query string, or in a form body for POST.
	 */
	public static String send(String aUrl, String aMethod, String aForm) throws IOException {
		String address = aUrl;
		if (!"POST".equals(aMethod) && aForm.length() > 0) {
			address += (address.indexOf('?') < 0 ? "?" : "&") + aForm;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(aMethod);
			if ("POST".equals(aMethod)) {
				byte[] body = aForm.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP status [" + status + "]");
			}
			return readBody(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String aResult) {
		if (mDelegate == null) {
			return;
		}
		if (mError != null) {
			Log.e(TAG, mError);
			mDelegate.onApiErrorResult(this, mError);
		} else {
			mDelegate.onApiRequestResult(this, aResult);
		}
	}

	// key1=value1&key2=value2 from the parameters after the url and the method
	private static String encodeForm(String[] aParams) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 2; i + 1 < aParams.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(aParams[i], "UTF-8")).append('=');
			if (aParams[i + 1] != null) {
				sb.append(URLEncoder.encode(aParams[i + 1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readBody(InputStream aIn) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] data = new byte[4096];
			int n;
			while ((n = aIn.read(data)) != -1) {
				buf.write(data, 0, n);
			}
		} finally {
			aIn.close();
		}
		return buf.toString("UTF-8");
	}
}
