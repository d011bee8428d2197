package com.zalriria.android.book;

/**
 * Receives the text fetched by an ApiActivity on the main thread.
 */
public interface ApiActivityDelegate {
	/** The fetched text, or null when the fetch failed. */
	public void onApiTaskSuccess(String aResult);

	/** Why the fetch failed; onApiTaskSuccess(null) follows. */
	public void onApiTaskError(String aResult);
}
