package com.zalriria.android.book;

/**
 * Receives the outcome of a FetchSoundFile on the main thread.
 */
public interface FetchSoundFileDelegate {
	/** The sound was saved; aPath is its file. */
	public void onFetchSoundFileSuccess(String aPath);

	/** The sound could not be fetched; aPath is the file it was meant for. */
	public void onFetchSoundFileError(String aPath);
}
