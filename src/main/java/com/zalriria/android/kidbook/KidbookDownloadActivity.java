/*
 * Downloads a zipped book when the button is pressed, unpacks it into the books folder and opens
 * it in KidbookActivity. The URL comes from the "kidbook.url" system property, with a built-in
 * fallback. A background task streams the file into the downloads folder while a progress dialog
 * shows the percentage done. Back on the main thread, the task unzips the file and launches the
 * viewer with the folder name the unzipper returns. A failure at either step ends in a toast.
 */
package com.zalriria.android.kidbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalriria.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ClassUtils;

public class KidbookDownloadActivity extends FragmentActivity {

	private final String TAG					= "DEBUG -- " + ClassUtils.getShortClassName(getClass());

	/**
	 * Both paths end in "/", so file and folder names are appended directly; KidbookActivity
	 * builds book folders from KIDBOOKS_LOCATION.
	 */
	public static final String KIDBOOKS_LOCATION = Environment.getExternalStorageDirectory() + "/zalriria/kidbooks/";
	public static final String DOWNLOAD_LOCATION = Environment.getExternalStorageDirectory() + "/zalriria/downloads/";

	/** progress dialog to show user that the download is processing. */
	private ProgressDialog mProgressDialog;
	/** button that starts the download. */
	private Button startBtn;
	/**
	 * The id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kidbook_download);
		
		createDirectories();
		setupListeners();
	}
	
	/**
	 * mkdirs also creates missing parent folders and leaves existing ones as they are; its result
	 * is not checked.
	 */
	private void createDirectories(){
		File downloadLoc = new File(DOWNLOAD_LOCATION);
		File kbLoc = new File(KIDBOOKS_LOCATION);
		downloadLoc.mkdirs();
		kbLoc.mkdirs();
	}
		
	private void setupListeners() {
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
	}
	
	private void startDownload() {
        String url = System.getProperty("kidbook.url", "http://192.168.1.105/kidbook.zip");
        new DownloadFileAsync().execute(url);
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	
	/**
	 * Takes the URL, publishes progress percentages as strings, and returns error text on failure
	 * or null on success; fileName is set in the background and read in onPostExecute.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		String fileName;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
    
		@Override
		protected String doInBackground(String... aurl) {
			InputStream input = null;
			OutputStream output = null;
			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// This is -1 when the server sends no length, and then no progress is published
				// and the bar stays where it is.
				int lenghtOfFile = conexion.getContentLength();
				
				String baseName = FilenameUtils.getBaseName(url.toString());
				String extension = FilenameUtils.getExtension(url.toString());
				// The file name comes from the URL's last segment, so ".../kidbook.zip" gives
				// "kidbook.zip", and a file of the same name already in the downloads folder is
				// overwritten.
				fileName = baseName + "." + extension;
				
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(DOWNLOAD_LOCATION + fileName);

				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// total is a long, so total * 100 cannot overflow before the division; 512000
					// of 1024000 bytes gives 50.
					if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e(TAG, "Download failed: " + aurl[0], e);
				return e.toString();
			} finally {
				// Covers the failure path, where the explicit closes above are skipped; after a
				// normal run the streams are already closed, and closing them again does nothing.
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
			}
			return null;

		}
    
		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
    
		@Override
		protected void onPostExecute(String error) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			// A non-null result means the download failed, so nothing is unzipped.
			if (error != null) {
				Toast.makeText(KidbookDownloadActivity.this, "Download failed: " + error, Toast.LENGTH_LONG).show();
				return;
			}
			
			try {
				String zipFile = DOWNLOAD_LOCATION + fileName;
				String unzipLocation = KIDBOOKS_LOCATION;
				Decompress d = new Decompress(zipFile, unzipLocation);
				// The returned name is the folder KidbookActivity opens inside KIDBOOKS_LOCATION;
				// null is treated as a failure and reported through the same toast.
				String bookName = d.unzip();
				if (bookName == null) throw new IOException("No book in " + zipFile);
				launchKidbook(bookName);
			} catch (Exception ex) {
				Log.e(TAG, "Cannot unzip " + fileName, ex);
				Toast.makeText(KidbookDownloadActivity.this, "Cannot open the book: " + ex, Toast.LENGTH_LONG).show();
			}
		}
	}
    
    private void launchKidbook(String kidbookName) {
    	Log.v(TAG, "Launching KidBook: " + kidbookName);
    	Intent intent = new Intent(this, KidbookActivity.class);
        intent.putExtra("kidbookFolder", kidbookName);
        startActivityForResult(intent, 0);
    }
    
}
