/*
 * Navigation callbacks for opening folders, media items, the gallery, search, photo feeds or other
 * apps.
 */
package com.zalriria.android.playground;

import com.zalriria.common.item.Item;

public interface PlaygroundActionDelegate 
{
	void showFolder (String aPath);
	void showMediaItem (Item aMediaItem);
	void showSearchedMediaItem (Item aMediaItem);
	void showGallery();
	void showSearch();
	void showPhotoFeed (String title, String photoSetId);
	void launchApplication(String packageName, String applicationName);
	
}
