/*
 * Downloads a URL into a local cache file on a caller-supplied executor and reports progress, an
 * early start of playback and the final outcome to a FetchStreamedFileDelegate. The constructor
 * recreates the target file empty and opens it for appending, and startStreaming checks free space
 * and then queues a job. That job checks the content type and length (making room through
 * Sweeper), then appends the body in 256 KiB blocks. The download thread and
 * dispatchStartPlayingMsg share outFileStream, which is closed and reopened when 2 MiB is stored,
 * while the volatile mEnabled lets stop() end the loops from another thread. setDelegate must come
 * before startStreaming, or the job's callbacks are skipped.
 */
package com.zalriria.android.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zalriria.android.R;
import com.zalriria.android.vimeo.VimeoKeepAlive;
import com.zalriria.android.vimeo.VimeoURLExtractor;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ClassUtils;

public class FetchStreamedFileTask {
   /**
    * In bytes; availableStorage needs strictly more free space than this.
    */
   public static final int MIN_REQUIRED_FREE_STORAGE = 10000;
   /**
    * Public and mutable, so it switches the guarded success and start-playing logs for every
    * instance.
    */
   public static boolean DEBUG = true;

   /**
    * Size of the CHUNK we read in in one swipe . . .
    */
   public static final int BLK_SIZE = 1024 * 256;

   /**
    * Built from the runtime class, so a subclass logs under its own short name.
    */
   private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());
   public static final String mOurThreadName = "FetchStreamedFile";

   public static final int STARTING_PERCENTAGE_FOR_UPDATES = 60;

   /**
    * 2 MiB, or 2,097,152 bytes. The player starts once this much is stored while the download
    * goes on, and HTML5Stream plays an existing whole cache file at least this long instead of
    * streaming it again.
    */
   public static final int THRESHOLD_FOR_START_PLAYING = 1024 * 1024 * 2;

   /**
    * Number of blocks read between resets of the block counter.
    */
   public static final int BLKS_BETWEEN_LOGGING = 20;

   /**
    * The read loop also stops here, about 195 MiB, even if the stated length is larger.
    */
   public static final int MAX_FILE_SIZE = 204800000; // Practical limit

   FetchStreamedFileDelegate mDelegate;
   URL mUrl = null;

   String mFullPath = null;
   Context mContext;

   String mErrorMsg = null;

   /**
    * Content-Length from checkoutContent; it stays 0 until that runs.
    */
   int mContentLength = 0;
   /**
    * Set once the player has been triggered, so neither the threshold check nor the end of the job
    * dispatches again.
    */
   boolean triggeredStartPlaying = false;

   // keep-alive for the streaming connection
   VimeoKeepAlive mKeepAlive = null;

   /**
    * Written by stop() on any thread and read by the loops on the executor thread, hence volatile.
    */
   private volatile boolean mEnabled = true;

   String mSignature = null;
   String mClipId = null;
   private ExecutorService mStreamingFileTask = null;

   /**
    * Opened by the constructor; readAndStore and dispatchStartPlayingMsg close and replace it
    * mid-download.
    */
   FileOutputStream outFileStream = null;

   /**
    * With a null executor this only logs and leaves URL, path and stream null. A null aUrl throws
    * from toExternalForm before the path check. A null path throws only after the signature and
    * clip id are taken.
    */
   public FetchStreamedFileTask( Context aContext, URL aUrl, String aFullPath, ExecutorService aStreamingFileTask ) throws NullPointerException, IOException {
      mContext = aContext;
      mStreamingFileTask = aStreamingFileTask;
      if (mStreamingFileTask == null) {
         Log.e(TAG, "CANNOT LAUNCH WITHOUT AN EXECUTOR");
      } else {
         mUrl = aUrl;
         mFullPath = aFullPath;
         mSignature = VimeoKeepAlive.extractSignature(aUrl.toExternalForm());
         mClipId = VimeoKeepAlive.extractClipId(aUrl.toExternalForm());
         if (aFullPath == null) {
            throw new NullPointerException("Path is null");
         } else {
            try {
               File outfile = new File(aFullPath);
               if (outfile.exists()) {
                  outfile.delete();
               }
               Log.d(TAG, "I am very explicitly creating the file at " + aFullPath);
               outfile.createNewFile();
               outFileStream = new FileOutputStream(aFullPath, true);
            } catch (FileNotFoundException e) {
               // Rethrown with the path in the message; other IOExceptions, such as from
               // createNewFile, pass through unchanged.
               throw new FileNotFoundException("Cannot open file [" + aFullPath + "] [" + e + "]");
            }
         }
      }
   }


   /**
    * Closes and removes the cache file only if the output stream was opened. It then stops the task
    * and sets the interrupt flag of the calling thread.
    */
   private void tidyUpOnExit() {
      if (outFileStream != null) {
         IOUtils.closeQuietly(outFileStream);
         if (mFullPath != null) {
            try {
               File tmp = new File(mFullPath);
               tmp.delete();
            } catch (Exception e) {
               Log.e(TAG, "Cannot delete cache file on cleanup [" + mFullPath + "] [" + e + "]");
            }
         }
      }
      stop();
      Thread.currentThread().interrupt();
   }


   public void setDelegate( FetchStreamedFileDelegate aDelegate ) {
      mDelegate = aDelegate;
   }

   public void setSignature( String aSignature ) {
      mSignature = aSignature;
   }

   /**
    * The inner read loop checks mEnabled before each read, so at most one blocking read finishes
    * after this call. The keep-alive thread is also interrupted in case it is waiting.
    */
   public void stop() {
      mEnabled = false;
      if (mKeepAlive != null) {
         mKeepAlive.stop();
         Thread targThread = mKeepAlive.getThread();
         if (targThread != null) {
            targThread.interrupt();
         }
         mKeepAlive = null;
      }
   }

   /**
    * Returns true once the job is queued, not when the download ends. It returns false after low
    * storage, when tidyUpOnExit has already removed the file.
    */
   public boolean startStreaming() {
      boolean result = false;

      if (!availableStorage()) {
         mErrorMsg = mContext.getString(R.string.html5_memory_error);
         tidyUpOnExit();
      } else {
         Runnable job = new Runnable() {

            @Override
            public void run() {
               Log.d(TAG, "Start of streaming thread");
               // Executor threads are reused, so later jobs on this thread keep the name.
               Thread.currentThread().setName(mOurThreadName);

               URLConnection connection = null;

               try {
                  connection = mUrl.openConnection();
               } catch (MalformedURLException e) {
                  bailOut(R.string.html5_malformed_url);
                  Log.e(TAG, "Exception [" + e + "]");
               } catch (IOException e) {
                  bailOut(R.string.html5_io_exception);
               }
               int ret;
               Log.i(TAG, "Checking out the content");
               // Results here and from readAndStore are string resource ids, with 0 meaning go on.
               ret = checkoutContent(connection);
               if (ret > 0) {
                  bailOut(ret);
                  // Nothing is fetched, so the output opened for it is closed
                  IOUtils.closeQuietly(outFileStream);
               } else {
                  Log.i(TAG, "Reading and storing it . . . ");
                  ret = readAndStore(connection);

                  if (ret > 0) {
                     bailOut(ret);
                  }
               }
               // Any earlier bailOut has set mErrorMsg, so the outcome depends on that field and
               // not on the last ret.
               if (mErrorMsg != null) {
                  if (mDelegate != null) {
                     Log.d(TAG, "Returning to delegate (error) [" + mErrorMsg + "]");
                     mDelegate.onFetchError(mErrorMsg);
                  }
               } else {
                  if (mDelegate != null) {
                     if (DEBUG)
                        Log.d(TAG, "Returning to delegate (success) [" + mFullPath + "]");
                     // A file under 2 MiB never reaches the threshold in the loop (for example
                     // 1,500,000 bytes), so the player is triggered here before success is
                     // reported.
                     if (!triggeredStartPlaying) {
                        dispatchStartPlayingMsg();
                     }
                     mDelegate.onFetchSuccess(mFullPath);
                  }
               }
            }
         };

         // Kick-off the executor to stream the video
         result = true;
         // The job runs later on the executor thread, so every delegate callback it makes comes
         // from that thread.
         mStreamingFileTask.execute(job);
      }

      return result;
   }

   /**
    * The delegate is told at once with null; run's final step passes the stored text.
    */
   private void bailOut( int errorstringid ) {
      mErrorMsg = mContext.getString(errorstringid);
      if (mDelegate != null) {
         mDelegate.onFetchError(null);
      }
   }

   /**
    * Copies until the stated length or MAX_FILE_SIZE is reached or stop() is called. It returns 0
    * on success or a resource id, and every exception is mapped to an id.
    */
   private int readAndStore( URLConnection connection ) {
      int result = 0;
      if (connection != null) {
         InputStream raw = null;
         try {
            raw = connection.getInputStream();
         } catch (IOException e) {
            Log.e(TAG, "Cannot get input stream [" + e + "]");
            return R.string.html5_unknown_exception;
         } catch (NullPointerException e) {
            Log.e(TAG, "Cannot get input stream [" + e + "]");
            return R.string.html5_unknown_exception;
         }
         try {
            BufferedInputStream in = new BufferedInputStream(raw);
            byte data[] = new byte[BLK_SIZE];
            int newbytes = 0;
            int offset = 0;
            File outfile = new File(mFullPath);
            // If the file vanished after the constructor made it, the old stream is closed and a
            // fresh empty file is opened in append mode.
            if (outfile.exists()) {
               Log.d(TAG, "Cache file " + mFullPath + " already exists");
            } else {
               Log.d(TAG, "Cache file missing; try again");
               outFileStream.close();
               outfile.createNewFile();
               outFileStream = new FileOutputStream(mFullPath, true);
            }
            if (outFileStream == null) {
               result = R.string.html5_open_output_failed;
            } else {
               int blk_cntr = 0;
               setTotalBytesExpected(mContentLength);
               // Initial progress corresponds to the extractor's share of the bar
               int progressOffset = (int) ((float) mContentLength * (VimeoURLExtractor.UPDATE_PERCENT_LAUNCH_EXTRACTOR / 100.0));
               if (mDelegate != null) {
                  Log.v(TAG, "   === Setting initial progress for full file size [" + progressOffset + "]  of  [" + mContentLength + "] should be [" + VimeoURLExtractor.UPDATE_PERCENT_LAUNCH_EXTRACTOR + "%]");
                  mDelegate.updateBuffering(progressOffset);
               }

               // With a content length of 0 the loop never runs and an empty file counts as
               // success.
               while (mEnabled && (offset < mContentLength) && offset < MAX_FILE_SIZE) {
                  newbytes = 0;
                  // Fills one whole 256 KiB block unless the stream ends (-1) or the task is
                  // stopped, so every write is a full block except the last. A stream that ends
                  // short of the stated length fails the download.
                  while (mEnabled && (newbytes < BLK_SIZE)) {
                     // Partial reads build up at newbytes until the 262,144-byte buffer is full.
                     int bytesRead = in.read(data, newbytes, (data.length - newbytes));

                     if (bytesRead == -1) {
                        // For example, with a stated length of 1,000,000 and a stream ending at
                        // 900,000, this throws, and the generic catch turns it into
                        // html5_unknown_exception.
                        if (offset + newbytes < mContentLength) {
                           throw new EOFException("Stream ended at " + (offset + newbytes) + " of " + mContentLength);
                        }
                        break;
                     }
                     newbytes += bytesRead;
                  }
                  // Progress is reported before the write, so each value omits the current block;
                  // the first report is offset 0.
                  if (mEnabled && (mDelegate != null)) {
                     Log.i(TAG, "    == Updating progress with [" + (offset + progressOffset) + "] of [" + mContentLength + "]");
                     mDelegate.updateBuffering(offset + progressOffset);
                     mDelegate.updateBytesDownloaded(offset);
                  }
                  // A stop during the block discards the bytes just read. The flush after each
                  // write lets a player reading the file see them.
                  if (mEnabled){
                     File sizeCheckFile = new File( mFullPath);
                     if (sizeCheckFile.exists()) Log.d(TAG, "Cache file size before write+flush: " + sizeCheckFile.length());
                     else Log.d(TAG, "Cache file does not seem to exist before write+flush!");
                     outFileStream.write(data, 0, newbytes);
                     outFileStream.flush();
                     offset += newbytes;
                     if (sizeCheckFile.exists()) Log.d(TAG, "Cache file size: " + sizeCheckFile.length());
                     else Log.d(TAG, "Cache file does not seem to exist!");
                  }


                  // triggeredStartPlaying limits this to one dispatch. dispatchStartPlayingMsg
                  // closes outFileStream and, while the file is short, reopens it.
                  if (mEnabled && !triggeredStartPlaying && (offset >= THRESHOLD_FOR_START_PLAYING)) {
                     // With full 256 KiB blocks, offset first reaches 2 MiB after the eighth block
                     // (8 × 262,144 = 2,097,152).
                     File fh = new File(mFullPath);
                     if (DEBUG) Log.d(TAG, "  STARTING video player, while caching proceeds [" + fh.length() + "]");
                     dispatchStartPlayingMsg();
                  }
                  if (blk_cntr > BLKS_BETWEEN_LOGGING) {
                     blk_cntr = 0;
                  } else
                     blk_cntr++;
               }
               // On a normal finish the input is closed, the output flushed and closed, and any
               // keep-alive stopped. Closing a stream dispatchStartPlayingMsg already closed has
               // no effect.
               in.close();
               outFileStream.flush();
               outFileStream.close();
               if (mKeepAlive != null) {
                  mKeepAlive.stop();
               }
            }
         } catch (FileNotFoundException e) {
            Log.i(TAG, "File Not Found [" + mFullPath + "]");
            result = R.string.html5_file_not_found;

         } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory error");
            result = R.string.html5_memory_error;
         } catch (Exception e) {
            Log.e(TAG, "Unknown exception [" + e + "]");
            result = R.string.html5_unknown_exception;
         } finally {
            // Runs on every path; closeQuietly ignores errors, including on streams already closed
            // above.
            IOUtils.closeQuietly(raw);
            IOUtils.closeQuietly(outFileStream);
         }
      }
      return result;
   }

   /**
    * 1. We need to get the size of the output file . . .
    * 2. We need to make sure we have that much storage
    * 3. If not, we need to kill some files and make some room
    */
   private int checkoutContent( URLConnection connection ) {
      int result = 0;

      String contentType = null;
      Log.d(TAG, " -- checkoutContent [" + connection + "]");
      try {
         // Any exception here leaves contentType null, so the result is html5_no_content_type; a
         // null connection ends here too.
         contentType = connection.getContentType();
      } catch (Exception e) {
         Log.e(TAG, "EXCEPTION [" + e + "]");
      }
      Log.d(TAG, "Content Type = [" + contentType + "]");

      if (contentType == null) {
         result = R.string.html5_no_content_type;
      } else if (contentType.startsWith("video/") ||
            contentType.startsWith("image/") ||
            contentType.startsWith("text/html") ||
            contentType.startsWith("text/plain")) {
         mContentLength = connection.getContentLength();
         Log.d(TAG, "Video File Size [" + mContentLength + "]");
         // -1 means the server gave no length, which the block loop needs as its bound.
         if (mContentLength == -1) {
            result = R.string.html5_no_content;
         } else {
            Sweeper sweep = new Sweeper(mContext);
            // For example, a 3,000,000-byte clip asks Sweeper for 3,000,004 bytes, and sweep is
            // called only when that room is missing.
            int required = mContentLength + 4;
            Log.d(TAG, "Calling sweep.haveRoom");
            boolean room = sweep.haveRoom(required);
            Log.d(TAG, "haveRoom complete");
            if (!room) {
               // need some space
               if (!sweep.sweep(required)) {
                  result = R.string._error_phrase_901;
               }
            }
            if (result == 0) {
               Log.d(TAG, "Storing content size");
               // Records the expected size for this path; HTML5Stream later checks it with
               // correctSizeAbsPath before playing a cached file without streaming.
               CacheFilePath.storeContentSize(mContentLength, mFullPath);
            }
         }
      } else {
         Log.e(TAG, "Content Type is [" + contentType + "]");
         result = R.string.html5_not_stream;
      }
      return result;
   }

   /**
    * Closes the output so the player sees a complete file so far, retrying up to 5 times 50 ms
    * apart. Success on attempt 1 or 2 leaves flushCount at 1 or 2 and triggers the player. Success
    * only on attempt 3 or later, all attempts failing, or an interrupt during the wait does not
    * trigger it. After triggering, the output is reopened in append mode while the file is still
    * short of the content length.
    */
   private void dispatchStartPlayingMsg() {
      File fh = new File(mFullPath);

      boolean flushed = false;
      int flushCount = 0;
      while ((flushCount < 5) && !flushed) {
         try {
            outFileStream.flush();
            outFileStream.close();
            flushed = true;
         } catch (IOException e) {
            Log.e(TAG, "   Flush and close failed");
            try {
               Thread.sleep(50);
            } catch (InterruptedException e1) {
               // triggeredStartPlaying stays false here, so the job triggers the player again
               // after the download.
               return;
            }
         }
         flushCount++;
      }
      if (flushCount < 3) {
         Log.i(TAG, "  Triggering the player for file [" + mFullPath + "] [" + fh.length() + "]");
         triggeredStartPlaying = true;
         if (mDelegate != null) {
            mDelegate.dispatchStartPlayingMsg();
         }
         // If we are playing while the download goes on, reopen in append mode
         try {
            if (fh.length() < mContentLength) outFileStream = new FileOutputStream(mFullPath, true);
         } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFound -- Cannot open cache file [" + mFullPath + "] [" + e + "]");
            e.printStackTrace();
         }
      }
   }

   /**
    * Marks the start as done even with no delegate, so neither the loop nor the end of the job
    * dispatches again.
    */
   protected void startPlaying() {
      if (mDelegate != null) {
         mDelegate.startPlaying();
      }
      triggeredStartPlaying = true;
   }

   /**
    * Uses external storage when writable, or else the data directory. Free bytes are available
    * blocks times block size in long, so large volumes do not overflow; for example, 2 blocks of
    * 4096 give 8192, below 10000, so this returns false.
    */
   private boolean availableStorage() {
      boolean result = false;
      File path = Environment.getExternalStorageDirectory();
      if (path == null || !path.canWrite()) {
         path = Environment.getDataDirectory();
      }
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      long mem = availableBlocks * blockSize;
      if (mem > MIN_REQUIRED_FREE_STORAGE) {
         result = true;
      } else {
         Log.e(TAG, "Insufficient memory; " + MIN_REQUIRED_FREE_STORAGE + " needed, " + mem + " available");
      }

      return result;
   }

   private final static char HEX_CHARS[] = "0123456789abcdef".toCharArray();

   /**
    * Each byte becomes two lowercase hex digits and a separator, so the output is three times the
    * input length, trailing separator included. The separator after byte index 20, 40 and so on is
    * a newline; for example, {0x0A, (byte) 0xFF} gives "0a ff ".
    */
   public static String asHex( byte[] buf ) {
      char[] chars = new char[3 * buf.length];
      int counter = 0;
      for (int idx = 0; idx < buf.length; ++idx) {
         chars[3 * idx] = HEX_CHARS[(buf[idx] & 0xF0) >>> 4];
         chars[3 * idx + 1] = HEX_CHARS[buf[idx] & 0x0F];
         chars[3 * idx + 2] = counter > 0 && counter % 20 == 0 ? '\n' : ' ';
         ++counter;
      }
      return new String(chars);
   }


   public String fullPath() {
      return mFullPath;
   }


   /**
    * Opens with append false, so an existing file is truncated; a null path or any failure returns
    * null.
    */
   private FileOutputStream openOutputFile() {
      FileOutputStream result = null;
      if (mFullPath != null) {
         try {
            File file = new File(mFullPath);
            result = new FileOutputStream(file, false);
         } catch (Exception e) {
            // ignored; null is returned
         }
      }
      return result;
   }


   /**
    * Returns null rather than throwing when the path is null or the file cannot be opened.
    */
   public FileInputStream openInputFile() {
      FileInputStream result = null;
      if (mFullPath != null) {
         try {
            File file = new File(mFullPath);
            result = new FileInputStream(file);
         } catch (Exception e) {
            // ignored; null is returned
         }
      }
      return result;
   }

   public void deleteDataFile() {
      if (mFullPath != null) {
         try {
            File file = new File(mFullPath);
            // delete also returns false for a missing file, so that case is logged as an error
            // too.
            if (!file.delete()) {
               Log.e(TAG, "ERROR DELETING FILE [" + mFullPath + "]");
            }
         } catch (Exception e) {
            Log.e(TAG, "Exception deleting output file [" + mFullPath + "]  [" + e + "]");
         }
      }
   }


   /**
    * Each of these forwarding helpers does nothing when no delegate is set.
    */
   private void updateBuffering( int totalBytes ) {
      if (mDelegate != null) mDelegate.updateBuffering(totalBytes);
   }

   private void setTotalBytesExpected( int bytesTotal ) {
      if (mDelegate != null) mDelegate.setTotalBytesExpected(bytesTotal);
   }

   private void updateBytesDownloaded( long bytesDownloaded ) {
      if (mDelegate != null) mDelegate.updateBytesDownloaded(bytesDownloaded);
   }
}
