package com.zalriria.common.item;

import android.content.Context;

import com.zalriria.android.cache.CacheFilePath;

/**
 * A media item with a file in the streaming cache. mCached tells whether that file was complete at
 * the last updateCacheStatus().
 */
public class Item {
	Context mContext = null;
	public String mCachePath = null;
	public boolean mCached = false;

	public Item(Context aContext, String aCachePath) {
		mContext = aContext;
		mCachePath = aCachePath;
	}

	/**
	 * Checks again whether the cached file's length equals its stored size, and keeps the answer in
	 * mCached.
	 */
	public void updateCacheStatus() {
		mCached = (mCachePath != null) && new CacheFilePath(mContext).correctSizeAbsPath(mCachePath);
	}
}
