package com.zalriria.common.item;

import android.graphics.drawable.Drawable;

/**
 * Receives what happens to items: their drawables, results and errors, and requests to show one.
 */
public interface ItemDelegate {
	/** aDrawable is the picture requested for aItem. */
	public void onDrawableRequest(Item aItem, Drawable aDrawable);

	/** The operation aFunction finished with aData. */
	public void onSuccess(int aFunction, Object aData);

	/** An operation failed with aError. */
	public void onError(String aError);

	/** aItem is to be shown. */
	public void showMediaItem(Item aItem);
}
