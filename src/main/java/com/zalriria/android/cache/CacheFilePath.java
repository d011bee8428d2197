package com.zalriria.android.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Where the app keeps its local files. A streamed media file x.mp4 (or x.mp4-pr while hidden) has
 * a size file x.size holding the length the server announced; the media file is complete when its
 * length equals that size.
 */
public class CacheFilePath {
	private static final String TAG = "DEBUG -- CacheFilePath";

	public static final String SIZE_EXTENSION = ".size";
	private static final String HIDDEN_SUFFIX = "-pr";
	private static final String MP4_EXTENSION = ".mp4";

	Context mContext = null;

	public CacheFilePath(Context aContext) {
		mContext = aContext;
	}

	/**
	 * The root of the local files: the external storage directory.
	 */
	public static String localDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The stored copy of a book's JSON, inside that book's folder.
	 */
	public static String localBookItemJson(String id) {
		return localDir() + "/zalriria/.data/books/" + id + "/book.json";
	}

	/**
	 * The folder of streamed media that Sweeper keeps under its ceiling; made if missing.
	 */
	public static String basePath(Context aContext) {
		File dir = new File(localDir() + "/zalriria/.data/media");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * x.mp4 and x.mp4-pr both give x.size; any other path p gives p.size.
	 */
	public static String convertToSizeFilePath(String mediaPath) {
		String path = mediaPath;
		if (path.endsWith(MP4_EXTENSION + HIDDEN_SUFFIX)) {
			path = path.substring(0, path.length() - HIDDEN_SUFFIX.length());
		}
		if (path.endsWith(MP4_EXTENSION)) {
			path = path.substring(0, path.length() - MP4_EXTENSION.length());
		}
		return path + SIZE_EXTENSION;
	}

	/**
	 * Writes size, in decimal, into the media file's size file.
	 */
	public static void storeContentSize(int size, String mediaPath) {
		String sizePath = convertToSizeFilePath(mediaPath);
		try {
			FileUtils.writeStringToFile(new File(sizePath), Integer.toString(size), "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Cannot write size file [" + sizePath + "] [" + e + "]");
		}
	}

	/**
	 * @return true when the media file's length equals the size in its size file; false when
	 *         either file is missing or the size cannot be read
	 */
	public boolean correctSizeAbsPath(String absPath) {
		File media = new File(absPath);
		File sizeFile = new File(convertToSizeFilePath(absPath));
		if (!media.isFile() || !sizeFile.isFile()) {
			return false;
		}
		try {
			return Long.parseLong(FileUtils.readFileToString(sizeFile, "UTF-8").trim()) == media.length();
		} catch (IOException e) {
			Log.e(TAG, "Cannot read size file [" + sizeFile + "] [" + e + "]");
		} catch (NumberFormatException e) {
			Log.e(TAG, "Bad size file [" + sizeFile + "] [" + e + "]");
		}
		return false;
	}
}
