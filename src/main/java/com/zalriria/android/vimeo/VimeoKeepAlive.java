package com.zalriria.android.vimeo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Keep-alive for a Vimeo streaming connection, and the reading of a stream URL's signature and
 * clip id parameters.
 */
public class VimeoKeepAlive {
	public static final String SIGNATURE_PARAM = "signature";
	public static final String CLIP_ID_PARAM = "clip_id";

	/**
	 * @return the value of the URL's signature parameter, or null when it has none
	 */
	public static String extractSignature(String url) {
		return queryParameter(url, SIGNATURE_PARAM);
	}

	/**
	 * @return the value of the URL's clip id parameter, or null when it has none
	 */
	public static String extractClipId(String url) {
		return queryParameter(url, CLIP_ID_PARAM);
	}

	/**
	 * The decoded value of the first query parameter called name; "" for a name with no "=".
	 */
	static String queryParameter(String url, String name) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return null;
		}
		int end = url.indexOf('#', start);
		String query = (end < 0) ? url.substring(start + 1) : url.substring(start + 1, end);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = (eq < 0) ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				String value = (eq < 0) ? "" : pair.substring(eq + 1);
				try {
					return URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return value;
				} catch (IllegalArgumentException e) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Ends the keep-alive. Nothing in these sources starts one, so there is nothing to end.
	 */
	public void stop() {
	}

	/**
	 * The thread running the keep-alive: null, as none runs.
	 */
	public Thread getThread() {
		return null;
	}
}
