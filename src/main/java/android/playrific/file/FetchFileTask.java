package android.playrific.file;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.ClassUtils;

/**
 * Downloads a URL into a file. fetch blocks, so it is called from a background thread.
 */
public class FetchFileTask {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());
	public static final int TIMEOUT_MS = 30000;
	public static final int BLK_SIZE = 8192;

	Context mContext;

	public FetchFileTask(Context aContext) {
		mContext = aContext;
	}

	/**
	 * Copies the body of aUrl into aFile. The body goes to a ".part" file that replaces aFile only
	 * when complete, so a non-2xx status or any error leaves aFile as it was.
	 * @return true when the whole body was written
	 */
	public boolean fetch(String aUrl, File aFile) {
		HttpURLConnection conn = null;
		boolean success = false;
		File part = new File(aFile.getPath() + ".part");
		try {
			conn = (HttpURLConnection) new URL(aUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				Log.e(TAG, "HTTP status [" + status + "] fetching [" + aUrl + "]");
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] data = new byte[BLK_SIZE];
				int n;
				while ((n = in.read(data)) != -1) {
					out.write(data, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			success = part.renameTo(aFile);
			if (!success) {
				Log.e(TAG, "Cannot move [" + part + "] to [" + aFile + "]");
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot fetch [" + aUrl + "] into [" + aFile + "] [" + e + "]");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (part.exists()) {
				part.delete();
			}
		}
		return success;
	}
}
