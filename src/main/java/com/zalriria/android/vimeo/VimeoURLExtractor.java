package com.zalriria.android.vimeo;

/**
 * Holds the share of the download progress bar given to finding a Vimeo clip's stream URL.
 */
public class VimeoURLExtractor {
	/**
	 * Percent of the progress bar that counts as done once the stream URL is known.
	 */
	public static final int UPDATE_PERCENT_LAUNCH_EXTRACTOR = 10;
}
