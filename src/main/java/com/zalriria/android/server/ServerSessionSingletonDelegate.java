package com.zalriria.android.server;

import android.graphics.drawable.Drawable;

import com.zalriria.common.item.Item;

/**
 * Receives what the server session Singleton reports; the same four calls as ItemDelegate.
 */
public interface ServerSessionSingletonDelegate {
	/** aDrawable is the picture requested for aItem. */
	public void onDrawableRequest(Item aItem, Drawable aDrawable);

	/** The operation aFunction finished with aData. */
	public void onSuccess(int aFunction, Object aData);

	/** An operation failed with aError. */
	public void onError(String aError);

	/** aItem is to be shown. */
	public void showMediaItem(Item aItem);
}
