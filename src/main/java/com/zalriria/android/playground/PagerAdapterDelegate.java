/*
 * Callback for implementers notified when an update finishes.
 */
package com.zalriria.android.playground;

public interface PagerAdapterDelegate {
	
	public void onFinishUpdate();

}
