package com.zalriria.android.cache;

/**
 * Receives FetchStreamedFileTask's progress and result, on the task's executor thread.
 */
public interface FetchStreamedFileDelegate {
	/**
	 * Enough of the file is stored for playback to start.
	 */
	void startPlaying();

	/**
	 * The output file was closed partway so that a player can open it.
	 */
	void dispatchStartPlayingMsg();

	void onFetchSuccess(String aFullPath);

	/**
	 * aMsg may be null; the stored error message follows in a later call.
	 */
	void onFetchError(String aMsg);

	void updateBuffering(int aBytes);

	void setTotalBytesExpected(int aBytes);

	void updateBytesDownloaded(long aBytes);
}
