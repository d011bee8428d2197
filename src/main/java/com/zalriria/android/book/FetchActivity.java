package com.zalriria.android.book;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.playrific.file.FetchFileTask;
import android.util.Log;

import java.io.File;

import org.apache.commons.lang.ClassUtils;

/**
 * Downloads an image into a file in the background and hands it, as a Drawable, to the delegate
 * on the main thread. When the download fails but the file is already there, that file is used.
 */
public class FetchActivity extends AsyncTask<String, Void, Drawable> {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

	Activity mActivity;
	File mFile;
	FetchActivityDelegate mDelegate = null;

	public FetchActivity(Activity aActivity, File aFile) {
		mActivity = aActivity;
		mFile = aFile;
	}

	public void setDelegate(FetchActivityDelegate aDelegate) {
		mDelegate = aDelegate;
	}

	@Override
	protected Drawable doInBackground(String... aUrl) {
		// Offline, an image already on disk from an earlier reading stands in for the download.
		if (!new FetchFileTask(mActivity).fetch(aUrl[0], mFile) && !mFile.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
		if (bitmap == null) {
			Log.e(TAG, "Cannot decode image [" + mFile + "]");
			return null;
		}
		return new BitmapDrawable(mActivity.getResources(), bitmap);
	}

	@Override
	protected void onPostExecute(Drawable aDrawable) {
		if (mDelegate == null) {
			return;
		}
		if (aDrawable != null) {
			mDelegate.onFetchActivitySuccess(this, aDrawable);
		} else {
			mDelegate.onFetchActivityError(this, null);
		}
	}
}
