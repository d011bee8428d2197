package com.zalriria.android.book;

import android.app.Activity;
import android.os.AsyncTask;
import android.playrific.file.FetchFileTask;

import java.io.File;

/**
 * Downloads a sound into a file in the background and tells the delegate, on the main thread,
 * the file's path.
 */
public class FetchSoundFile extends AsyncTask<String, Void, Boolean> {
	Activity mActivity;
	File mFile;
	FetchSoundFileDelegate mDelegate = null;

	public FetchSoundFile(Activity aActivity, File aFile) {
		mActivity = aActivity;
		mFile = aFile;
	}

	public void setDelegate(FetchSoundFileDelegate aDelegate) {
		mDelegate = aDelegate;
	}

	@Override
	protected Boolean doInBackground(String... aUrl) {
		return new FetchFileTask(mActivity).fetch(aUrl[0], mFile);
	}

	@Override
	protected void onPostExecute(Boolean aSuccess) {
		if (mDelegate == null) {
			return;
		}
		if (aSuccess) {
			mDelegate.onFetchSoundFileSuccess(mFile.getAbsolutePath());
		} else {
			mDelegate.onFetchSoundFileError(mFile.getAbsolutePath());
		}
	}
}
