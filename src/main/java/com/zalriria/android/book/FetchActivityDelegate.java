package com.zalriria.android.book;

import android.graphics.drawable.Drawable;

/**
 * Receives the outcome of a FetchActivity on the main thread.
 */
public interface FetchActivityDelegate {
	/** The image was saved to the task's file; aDrawable shows it. */
	public void onFetchActivitySuccess(FetchActivity aTask, Drawable aDrawable);

	/** The image could not be fetched or decoded; aDrawable is null. */
	public void onFetchActivityError(FetchActivity aTask, Drawable aDrawable);
}
