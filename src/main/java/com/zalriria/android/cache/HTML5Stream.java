package com.zalriria.android.cache;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.VideoView;

import com.zalriria.android.R;
import com.zalriria.common.item.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ClassUtils;

/**
 * A VideoView that downloads its video through FetchStreamedFileTask and serves as that task's
 * delegate, so the callbacks below run on the executor thread.
 */
public class HTML5Stream extends VideoView implements FetchStreamedFileDelegate {
   public static boolean DEBUG = false;

   private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

   private final int STATE_INIT = 0;
   private final int STATE_PLAYING = 1;
   private final int STATE_PAUSED = 2;

   Context mContext = null;
   private FetchStreamedFileTask mTask = null;
   private ExecutorService mStreamingFileTask = null;
   private String mFullPath = null;
   private URL mUrl = null;
   private int mState = STATE_INIT;
   HTML5StreamDelegate mDelegate = null;
   private Item mItem = null;

   private volatile boolean mEnabled = true;
   public boolean mComplete = false;
   public long mTotalBytesDownloaded = 0;

   public HTML5Stream( Context aContext, ExecutorService aStreamingFileTask ) {
      super(aContext);
      mContext = aContext;
      mStreamingFileTask = aStreamingFileTask;
   }

   public void context( Context aContext ) {
      mContext = aContext;
   }

   public void setDelegate( HTML5StreamDelegate aDelegate ) {
      mDelegate = aDelegate;
   }

   public void setItem( Item aItem ) {
      mItem = aItem;
   }

   public Item getItem() {
      return mItem;
   }

   public boolean setFullPath( String path ) {
      boolean result = false;

      mFullPath = path;

      result = mFullPath != null;

      return result;
   }

   public String getFullPath() {
      return mFullPath;
   }

   /**
    * mEnabled is never set back to true, so after stop this view neither streams nor plays again.
    */
   public void stop() {
      mEnabled = false; // this should cause it to stop streaming
      if (mTask != null) {
         mTask.stop();
      }
   }

   /**
    * Returns the cache path when a download was queued, the file was already local, a task already
    * exists, or the view is stopped. Returns null for a null URL, a missing path, or a task that
    * could not be built or started.
    */
   public String start( URL aUrl ) {
      String result = null;
      boolean success = false;

      Log.d(TAG, "Starting cache [" + aUrl + "]");
      mComplete = false;
      mTotalBytesDownloaded = 0;
      if (aUrl == null) {
         // fine, nothing to see here, move along
      } else {
         mUrl = aUrl;
         if (mFullPath == null) {
            Log.e(TAG, "No output file specified");
         } else {
            if (mEnabled && (mTask == null)) {
               FileInputStream fileStream = null;
               File file = null;

               // look at file size . . we need to bug out fast if it is only partially completed . . . 
               // This comes first, since the delete below and the task's constructor both empty it.
               try {
                  fileStream = new FileInputStream(mFullPath);
               } catch (IOException e) {
                  // not cached; fileStream stays null
               }
               file = new File(mFullPath);
               // A whole file (its length matches its size file) of 2 MiB or more counts as locally
               // cached and is played without streaming.
               if (fileStream != null && file != null && (file.length() >= FetchStreamedFileTask.THRESHOLD_FOR_START_PLAYING)
                     && new CacheFilePath(mContext).correctSizeAbsPath(mFullPath)) {
                  Log.i(TAG, "Hooray, we have the file locally [" + mFullPath + "]");
                  try {
                     fileStream.close();
                     fileStream = null;
                     if (mEnabled) startPlaying();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
                  result = mFullPath;
               } else if (mEnabled) {
                  IOUtils.closeQuietly(fileStream);
                  // First, we should delete the file !?
                  Log.d(TAG, "Deleting the file [" + mFullPath + "]");
                  File fh = new File(mFullPath);
                  if (fh != null) {
                     fh.delete();
                  }

                  try {
                     mTask = new FetchStreamedFileTask(mContext, mUrl, mFullPath, mStreamingFileTask);
                  } catch (Exception e) {
                     Log.e(TAG, e.toString());
                     return result;
                  }
                  if (mTask == null) {
                     Log.e(TAG, "mTask is somehow null");
                     return result;
                  }

                  // set the delegate to call back (either partial download complete, or full download complete)
                  mTask.setDelegate(this);

                  success = mTask.startStreaming();
                  if (success) {
                     result = mFullPath;
                  } else {
                     Log.e(TAG, "mTask.startStreaming failed");
                  }
               }
            } else {
               result = mFullPath;
            }
         }
      }

      return result;
   }

   @Override
   public void startPlaying() {
      // The state check keeps setVideoPath from reloading the file once playback has begun.
      // start() here is VideoView's no-argument start, not start(URL).
      if (mEnabled && mState != STATE_PLAYING) {
         mState = STATE_PLAYING;
         setVideoPath(mFullPath);
         start(); // starts playing
      }
   }

   @Override
   public void dispatchStartPlayingMsg() {
      // Setting STATE_PLAYING here means the startPlaying call in onFetchSuccess will not reload
      // the path later.
      if (mEnabled && mDelegate != null) {
         mDelegate.startPlayer();
         mState = STATE_PLAYING;
      }
   }

   @Override
   public void onFetchSuccess( String msg ) {
      if (DEBUG) Log.d(TAG, "Completed cache fetch [" + mFullPath + "]");
      if (mEnabled) {
         // This runs on the executor thread; the player is started on the UI thread.
         post(new Runnable() {
            @Override
            public void run() {
               startPlaying();
            }
         });
         if (mItem != null) {
            mItem.updateCacheStatus();
         }
      }
      // The delegate hears of success even after stop, and mComplete is set last.
      if (mDelegate != null) {
         mDelegate.onSuccess(msg);
      }
      mComplete = true;
   }


   @Override
   public void onFetchError( String msg ) {
      // msg may be null, because the task also calls this with null before sending the stored
      // message. mContext must be an Activity, since it is cast for finish.
      Log.e(TAG, "ERROR --> " + mContext.getString(R.string._error_phrase_900));
      Log.e(TAG, "ERROR --> " + msg);
      if (mDelegate != null) {
         mDelegate.onFailure(msg);
      }
      mComplete = true;
      // mDelegate may be null here; finish the activity so the user starts fresh
      ((Activity) mContext).finish();
   }

   @Override
   public void updateBuffering( int bytesWritten ) {
      if (mEnabled && (mDelegate != null)) {
         mDelegate.updateBuffering(bytesWritten);
      }
   }

   /**
    * Callback to set the total bytes
    */
   @Override
   public void setTotalBytesExpected( int bytesTotal ) {
      if (mEnabled && (mDelegate != null)) {
         mDelegate.setTotalBytesExpected(bytesTotal);
      }
   }


   /**
    * Callback to record the bytes downloaded so far
    */
   @Override
   public void updateBytesDownloaded( long bytesTotal ) {
      // Stored even after stop. The value lags the file by the block currently being written.
      mTotalBytesDownloaded = bytesTotal;
   }
}
