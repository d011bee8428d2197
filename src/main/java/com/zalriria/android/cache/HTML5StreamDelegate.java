package com.zalriria.android.cache;

/**
 * Receives the state of an HTML5Stream's download: when to start the player, progress, and the
 * result.
 */
public interface HTML5StreamDelegate {
	void startPlayer();

	void onSuccess(String aMsg);

	void onFailure(String aMsg);

	void updateBuffering(int aBytes);

	void setTotalBytesExpected(int aBytes);
}
