/*
 * Keeps a cache directory of media files under a byte limit taken from Preferences, with a
 * fallback default. bytesUsed, getReclaimListForBytes, clearPartialFiles and hideFileExtensions
 * walk the tree through getFileList, which rebuilds the shared mFileArrayList on each call, so a
 * result must be used or copied before the next scan. sweep first removes .mp4 files whose size
 * file is missing or disagrees, then deletes the oldest files until the new bytes fit. Files whose
 * names contain _nodelete_ are skipped while mRespectProtection is true, and the NoProtect
 * variants and clearPartialFiles lower that flag while they run. The hide and unhide methods
 * rename .mp4 files to and from a -pr suffix.
 */
package com.zalriria.android.cache;

import android.content.Context;
import android.util.Log;

import com.zalriria.android.preferences.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.ClassUtils;

public class Sweeper
{
	/**
	 * Gates only the per-file rename log lines in hideFileExtensions and unhideOneFile.
	 */
	public static boolean DEBUG = true;

	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());
	
	Context     mContext = null;
	/**
	 * Default limit of 1,024,000,000 bytes, kept unless the constructor finds a stored setting
	 * above 100 KB.
	 */
	private static final long MAX_BYTES_FOR_CACHE = 1024000000L;
	/**
	 * Limit that every room check compares against; it is public, so callers may change it after
	 * construction.
	 */
	public long maxBytesForCache = MAX_BYTES_FOR_CACHE;
	/**
	 * Root of the cache as last resolved; delete compares nodes against this exact object so that
	 * the root directory itself is kept.
	 */
	private File 						mCacheDirFh = null;
	
	/**
	 * Collection target of getNextFile; getFileList replaces it with a new list on every call.
	 */
	private ArrayList<StableFile> 	mFileArrayList = null;

	/**
	 * The NoProtect variants turn this off, then set it back to true when they finish;
	 * clearPartialFiles turns it off and then sets back the value it found.
	 */
	private boolean					mRespectProtection = true;
	/**
	 * Gates the debug log lines in haveRoom, clearPartialFiles and hideFileExtensions.
	 */
	private boolean 				showAllDebug = true;
	
	//-----------------------------------------------------------------------------------------
	public Sweeper(Context aContext)
	{
		mContext = aContext;
		
		Preferences mPrefs = new Preferences(mContext);
		// A stored value of 102,400 bytes or less leaves the default in place: 50,000 keeps
		// 1,024,000,000, while 200,000 replaces it.
		long max = mPrefs.maxCacheBytes();
		
		// Ignore configured cache sizes that are too small
		if (max > (100 * 1024) )
			maxBytesForCache = max;

	}
	/**
	 * Rescans the whole cache through bytesUsed on each call, then compares the request with what
	 * is left; with a max of 1,000,000 and 900,000 used, 100,000 fits and 100,001 does not.
	 */
	public boolean haveRoom(long neededBytes)
	{
		boolean retValue = false;
		
		final long used = bytesUsed();
		
		if (showAllDebug)
		{
			Log.d(TAG,"Needed ["+neededBytes+"]  max ["+maxBytesForCache+"]  used ["+used+"]  remaining ["+(maxBytesForCache-used)+"]");
		}
		if (neededBytes <= (maxBytesForCache-used) )
			retValue = true;
		
		return(retValue);
	}
	public long bytesUsed()
	{
		long used = 0;
		
		// Sums the lengths of the regular files the scan returns; files found inside a directory
		// are added without the protection check, so names containing _nodelete_ are counted too.
		StableFile []fl = getFileList(new File ( CacheFilePath.basePath(mContext) ) );
		Log.i(TAG, "Checking disk space used by "+fl.length + " files");
		for(StableFile f : fl)
		{
			used += f.length();
		}
		
		return(used);
	}
	public boolean clearCache()
	{
	  	boolean retValue=false;

	  	// Assigning mCacheDirFh right before delete lets the recursion recognise the root by
	  	// identity and keep it, while every deeper File is a new object and gets removed.
	  	mCacheDirFh = new File(CacheFilePath.basePath(mContext));
        // delete stops at the first child it cannot remove and reports false; protected files are
        // left in place yet count as success.
        if( delete(mCacheDirFh))
        {
        	final File fh = new File(CacheFilePath.basePath(mContext));
        	if(fh!=null)
        	{
        		// Success means the root survived as a directory after its contents were removed.
        		if(fh.exists() && fh.isDirectory())
        			retValue = true;
        	}

        }
        else
           	Log.e(TAG, "Trouble deleting from the cache");

      	return retValue;
    }
	public boolean clearCacheNoProtect()
	{
	  	boolean retValue=false;

	  	// Protection is lowered before the walk and set back to true in both outcome branches, so
	  	// _nodelete_ files are removed as well.
	  	mRespectProtection = false;
	  	mCacheDirFh = new File(CacheFilePath.basePath(mContext));
        if( delete(mCacheDirFh))
        {
        	final File fh = new File(CacheFilePath.basePath(mContext));
        	mRespectProtection = true;
        	if(fh!=null)
        	{
        		if(fh.exists() && fh.isDirectory())
        			retValue = true;
        	}

        }
        else
        {
           	Log.e(TAG, "Trouble deleting from the cache");
        	mRespectProtection = true;
        }

      	return retValue;
    }
    //-----------------------------------------------------------------------------------------
	private boolean delete(File node)
	{
		// Files go unless protected; a directory's children are removed first so that the emptied
		// directory can be deleted. The directory's own delete result is ignored, so a directory
		// still holding a protected file stays.
		boolean retVal = true;
		
		if (node.isFile())
		{
			if(isProtected(node)==false)
				retVal = node.delete();
        }
        else
        {
        	if(node.isDirectory())
        	{
        		for ( String filename : node.list())
        		{
        			if(delete(new File(node, filename))==false)
        				return false;
		    	}
        	}
        	// The cache directory itself is kept
        	if(node!=mCacheDirFh)
        		node.delete();
        }
		return(retVal);
	}
	//----------------------------------------------------------------------------------------
	// get a list of files in the directory structure sorted from oldest to newest
	Comparator<StableFile> filecomparator = new Comparator<StableFile>()
			{
				// Long.signum keeps the sign of the difference without narrowing a long to an int;
				// times 1000 and 3000 give -1, so the older file sorts first.
				public int compare(StableFile file1, StableFile file2){
					
					return Long.signum(file1.stableLastModified - file2.stableLastModified);
				}
			};
			
	/**
	 * A File whose modification time is read once, when it is built, so sorting compares fixed
	 * values instead of reading the disk on each comparison.
	 */
	private class StableFile extends File
	{
		/**
		 * The field initializer runs after the super constructor has set the path, so lastModified
		 * reads the right file.
		 */
		public long stableLastModified = lastModified();
		
		public StableFile(String location)
		{
			super(location);
		}
		public StableFile(File f)
		{
			super(f.getPath());
		}
	}
	//----------------------------------------------------------------------------------------
	public File[] getOrderedFileList(File fh)
	{
		// Fills the shared list, then sorts it in place oldest first; the returned array is a
		// separate copy, so later scans do not reorder it.
		getFileList(fh);
		
		if(mFileArrayList!=null)
			Collections.sort(mFileArrayList,filecomparator);
		
		return(mFileArrayList.toArray(new StableFile[mFileArrayList.size()]));
	}
	public StableFile[] getFileList( File fh)
	{
		// Each call starts from an empty list, so results never pile up across scans.
		mFileArrayList = new ArrayList<StableFile>();
		
		if (getNextFile(new StableFile(fh)))
	 	{
	 	    StableFile[] tmpArray = mFileArrayList.toArray(new StableFile[mFileArrayList.size()]);
	 	    return(tmpArray);
	 	}
		return(null);
	}
	// Recursively collect the files below node
	public boolean getNextFile(StableFile node )
	{
	 	// Only a node passed in directly faces the protection check; a file met while listing a
	 	// directory is added at once, and subdirectories recurse, so the result covers the whole
	 	// tree.
	 	if (node.isFile())
	 	{
	 		if(isProtected(node)==false)
	 				mFileArrayList.add(node);
	 	}
	 	else if(node.isDirectory())
	 	{
	        for ( String filename : node.list())
	        {
	        	File f = new File(node, filename);
	            if(f.isDirectory())
		 	    	getNextFile(new StableFile(f));
	        	else if(f.isFile())
	        		mFileArrayList.add(new StableFile( f ));
	        }
	 	}
 	    return(true);
	}
	//-----------------------------------------------------------------------------------------
	public boolean  sweep(long bytesNeeded)
	// Use LRU to sweep before adding a new file
	{
		boolean retValue=true;
		
		// Get rid of partial or orphaned files
		clearPartialFiles();
    
		// Do an LRU strategy to ensure space for the new video
	 	File [] delLst  = getReclaimListForBytes(bytesNeeded);
	 	// A null list means that even deleting every unprotected file would not free enough room,
	 	// so nothing is deleted and the sweep fails.
	 	if(delLst!=null)
	 	{
	 		for(File fh : delLst)
	 		{
	 			// Files are deleted oldest first; the first one that still exists after delete
	 			// ends the sweep with false and leaves the newer files untouched.
	 			if(!isProtected(fh))
	 			{
		 			fh.delete();
		 			// Give up if the file could not be deleted -- means something is using it!
		 			if(fh.exists())
		 			{
		 				retValue = false;
		 				break;
			 		}
	 			}
	 		}
	 	}
	 	else
	 		retValue = false;
	
		return(retValue);
	}
	public boolean  sweepNoProtect(long bytesNeeded)
	// Use LRU to sweep before adding a new file
	{
		boolean retValue=true;
		
		// Get rid of partial or orphaned files
		clearPartialFiles();
    
		// With protection off, both the reclaim list and the delete loop in sweep accept
		// _nodelete_ files; afterwards the flag is set to true, not to its earlier value.
		mRespectProtection = false;
		retValue = sweep(bytesNeeded);
		mRespectProtection = true;
	
		return(retValue);
	}
	public File[] getReclaimListForBytes(long bytesNeeded)
	{
 		// The sorted array is taken before bytesUsed runs, because bytesUsed rescans and replaces
 		// the shared list.
 		File [] sortedLst = getOrderedFileList(new File ( CacheFilePath.basePath(mContext) ) );
 		ArrayList<File> retArray = new ArrayList<File>();
 		long reclaimBytes = 0;
 		long bytesAvail = (maxBytesForCache - bytesUsed());
 		
 		// With a max of 1,000 and 900 used, a request for 250 starts with 100 available; taking
 		// the oldest files of 80 and 120 bytes raises that to 180 and then 300, so the loop stops
 		// and those two are returned.
 		for(File fh: sortedLst)
 		{
 			// When we have enough room, then return
 			if(bytesNeeded<=bytesAvail)
 				break;

 			// File in use will not be deleted
 			if(isProtected(fh)==false)
 			{
	 			retArray.add(fh);
	 			reclaimBytes         += fh.length();
	 			bytesAvail           += fh.length();
 			}
 		}
 		File []retLst=null;
 		
 		// If the space available is still less than the bytes needed, return null
 		if(bytesNeeded>bytesAvail)
 			retLst=null;
 		else
 		{
 			// When there is already enough room the list is empty, and an empty array rather than
 			// null comes back.
 			int i=0;
 			retLst = new File[retArray.size()];
 	 		for(File fh : retArray)
 	 			retLst[i++]=fh;
 		}
 			
		return(retLst);
	}
	//--------------------------------------------------------------------------------------
	// Do not reclaim this file 
	private boolean isProtected( File fh )
	{
		if(fh!=null)
		{
			if(mRespectProtection)
			{
				// Protection depends only on the name containing _nodelete_ and applies only while
				// mRespectProtection is true; a null file counts as unprotected.
				String fName = fh.getName();

				if(fName.contains("_nodelete_"))
					return(true);
			}
		}
		
		return(false);
	}
	//----------------------------------------------------------------------------------
	public void clearPartialFiles()
	{
		// The caller's protection setting is saved here and restored at the end, so a NoProtect
		// caller stays unprotected afterwards.
		final boolean respectProtection = mRespectProtection;
		mRespectProtection = false;
		mCacheDirFh = new File(CacheFilePath.basePath(mContext));
		File [] files = getFileList(mCacheDirFh);
		
		// Every name containing .mp4, which includes hidden .mp4-pr names, must have a size file;
		// a missing size file deletes only the media file, and a size mismatch reported by
		// CacheFilePath deletes both files.
		for(File fh : files)
		{
			if(fh!=null)
			{
				// .mp4 files require a "size" file -- no corresponding size file, the .mp4 is an orphan
				if(fh.getName().contains(".mp4"))
				{
					CacheFilePath cfp = new CacheFilePath(mContext);
					
					// A valid source file always has a corresponding ".size" file
					final File sfh = new File(CacheFilePath.convertToSizeFilePath(fh.getAbsolutePath()));
					if(sfh.exists()==false)
					{
						if(showAllDebug)
							Log.d(TAG,"Sweeping up source ["+fh.getName()+"] -- no size file");
						fh.delete();
					}
					else if(cfp.correctSizeAbsPath(fh.getAbsolutePath())==false)
					{
						if(showAllDebug)
							Log.d(TAG,"Sweeping up source ["+fh.getAbsolutePath()+"] -- wrong size");
						
						sfh.delete();
						fh.delete();
					}
				}
			}
			else
				break;
		}
		mRespectProtection = respectProtection;
	}
	//------------------------------------------------------------------------------------
	public void hideFileExtensions()
	{
		if (showAllDebug)
		Log.v(TAG,"Hiding file extensions (especially .mp4)");
		
		mCacheDirFh = new File(CacheFilePath.basePath(mContext));
	  	File [] files = getFileList(mCacheDirFh);
			
		for(File fh : files)
		{
			if(fh!=null)
			{
				final String orig_name = fh.getName();
				// Appending -pr to the full path turns a.mp4 into a.mp4-pr; root_name and
				// hidden_name only feed the log line, and a failed rename is not reported.
				if ( (orig_name != null) && (orig_name.endsWith(".mp4")) && ( ! orig_name.endsWith(".mp4-pr") ) )
				{
					final String root_name = orig_name.substring(0,orig_name.indexOf(".mp4"));
					final String hidden_name = root_name+".mp4-pr";
					if (DEBUG)
						Log.v(TAG,"Renaming ["+orig_name+"]  to ["+hidden_name+"]  and fh.abs ["+fh.getAbsolutePath()+"]");
					final File nFile = new File( fh.getAbsolutePath() + "-pr" );
					fh.renameTo(nFile);
				}
			}
			else
				return;
		}
		
		if (showAllDebug)
			Log.v(TAG,"Done hiding file extensions");
	}
	public void unhideOneFile( String fName)
	{
		if(fName != null)
		{
			// A file name into the system will not end with the hiding extension
			if ( (fName.endsWith(".mp4-pr") == false) && (fName.endsWith(".mp4")) )
				fName += "-pr";
				
			// Callers may pass either the visible or the hidden name: x.mp4 becomes x.mp4-pr
			// above, and the checks below then require that hidden file to exist.
			final File fh = new File(fName);
			
			if( fh.exists() == false)
				Log.e(TAG,"File ["+fName+"] does not exist, cannot unhide it");
			else if (fName.endsWith(".mp4-pr") == false)
				Log.e(TAG,"File ["+fName+"] does not end with a hidden extension, cannot unhide");
			else
			{
				// Cuts at the first .mp4-pr and adds .mp4, so /c/x.mp4-pr becomes /c/x.mp4; an
				// existing file at the target name blocks the rename.
				String unhidden_name = fName.substring(0,fName.indexOf(".mp4-pr"));
				unhidden_name = unhidden_name+".mp4";
				
				if (DEBUG)
				Log.v(TAG,"Un-hiding file ["+fName+"] into ["+unhidden_name+"]");
				
				final File unFh = new File(unhidden_name);
				
				if(unFh.exists())
					Log.e(TAG,"File ["+unhidden_name+"] already exists, cannot unhide ["+fName+"]");
				else
					fh.renameTo(unFh);
			}
		}
	}
}
