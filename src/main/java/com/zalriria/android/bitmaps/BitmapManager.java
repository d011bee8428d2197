package com.zalriria.android.bitmaps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Static registry of named bitmaps, shared by the whole process. Names match ignoring case, and
 * one name or one bitmap may appear in several entries. Entries whose bitmap is protected are
 * never recycled or removed by removeBitmap.
 */
public class BitmapManager
{
  private static final String TAG = "DEBUG -- BitmapManager";
  private static int BY_BITMAP = 1;
  private static int BY_NAME   = 2;
  /**
   * Matched with equals. A bitmap added twice needs two unProtectBitmap calls before isProtected
   * returns false.
   */
  static ArrayList<Bitmap> protectedList= new ArrayList<Bitmap>();
  
  static boolean showAllDebug = false; // want to see messages related to every bitmap?
  private static boolean recycleBitmaps = true;  // when false, bitmaps are removed but never actually recycled
  
  static ArrayList<BitmapVectorEntry> mBitmapVector = new ArrayList<BitmapVectorEntry>();
  /**
   * Shared scratch entry used as the search key for removeBitmap. Callers clear its bm afterwards
   * so it does not keep a bitmap reachable.
   */
  static BitmapVectorEntry tmpBVE = new BitmapVectorEntry();  // scratch variable, used for speed
  
  public static int size() { return mBitmapVector.size(); }
  
  public static void protectBitmap(Bitmap b)
  {
    if (protectedList != null)
    {
      Log.v(TAG,"PROTECTING ["+b+"]");
      protectedList.add(b);
    }
    else
    {
      Log.e(TAG,"Cannot register protection for bitmap ["+b+"]");
    }
  }
  
  /**
   * Unprotect the bitmap by reference, using "equals"
   * @param b
   */
  public synchronized static void unProtectBitmap(Bitmap b)
  {
    // Removes only the first equal occurrence and returns. Reaching the error log means nothing
    // was removed.
    if (protectedList != null)
    {
      for (int i=0; i<protectedList.size(); i++)
      {
        if (protectedList.get(i).equals(b))
        {
          Log.v(TAG,"UNprotecting ["+b+"]");
          protectedList.remove(i);
          protectedList.trimToSize();
          return;
        }
      }
    }
    Log.e(TAG,"Cannot unProtection for bitmap ["+b+"]");
  }
  
  public static boolean isProtected(Bitmap b)
  {
    if (protectedList != null)
    {
      for (int i=0; i<protectedList.size(); i++)
      {
        if (protectedList.get(i).equals(b)) { return true; }
      }
    }
    return false;
  }
  
  /**
   * Add your newly created bitmap to the manager.  This bitmap must not persist
   * within the VM as an external reference.  It will be recycled in the manager's 
   * release() method.  ONLY call the registerBitmap() method for newly created
   * bitmaps that are not going to be used anywhere else in the VM after being 
   * registered.  Otherwise unpredicatable results will occur when the BitmapManager
   * release method is called.
   * 
   * @param name
   * @param b
   */
  public synchronized static void registerBitmap(String name, Bitmap b)
  {
    registerBitmap(name, b, true); // By default, we should overwrite the old bitmap
  }
  
  public synchronized static void registerBitmap(String name, Bitmap b, boolean overwrite)
  {
    if (mBitmapVector == null)
    {
      Log.e(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!! Resetting BitmapVector");
      mBitmapVector = new ArrayList<BitmapVectorEntry>();
    }
    // A null bitmap is only logged; nothing is registered.
    if (b == null)
    {
      Log.e(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!! Bitmap is NULL!!  ");
    }
    else
    {
      Log.e(TAG,"Attempting to register ["+name+"] ["+b+"]");
      // Every entry with the same name, ignoring case, has its bitmap passed to recycleBitmap; an
      // entry already holding this bitmap is only dropped. The scan runs from the end, so removals
      // leave the entries still to be visited in place. A protected match throws, but any matches
      // visited before it in this loop have already been recycled by then.
      if (overwrite)
      {
        BitmapVectorEntry be = null;
        for (int i=mBitmapVector.size()-1; i>=0; i--)
        {
          be = mBitmapVector.get(i);
          if (be.name.equalsIgnoreCase(name))
          {
            if (isProtected(be.bm))
            {
              throw new RuntimeException("Attempted to overwrite protected bitmap");
            }
            if (showAllDebug)
            {
              Log.i(TAG,"   ~~~~~~  Overwriting ["+name+"]  ["+be.bm+"]  with ["+b+"]");
            }
            if (be.bm == b)
            {
              mBitmapVector.remove(i);
            }
            else
            {
              recycleBitmap(be.bm);
            }
          }
        }
      }
      // Always appended, even without overwrite, so the same name can exist more than once.
      // findByName returns the earliest one.
      BitmapVectorEntry newEntry = new BitmapVectorEntry();
      newEntry.bm = b;
      newEntry.name = name;
      mBitmapVector.add(newEntry); // New
    }
  }

  
  /**
   * Only a BitmapDrawable background with a non-null bitmap is registered, and any same-named
   * entry is overwritten.
   */
  public synchronized static void registerBitmapForBackgroundDrawable(String name, View v)
  {
    if (v != null)
    {
      Drawable d = v.getBackground();
      if (d != null)
      {
        if (d instanceof BitmapDrawable)
        {
          Bitmap bm = ((BitmapDrawable)d).getBitmap();
          if (bm != null)
          {
            registerBitmap(name, bm);            
          }
          else
          {
            Log.w(TAG," ~~~~ Background for playground page does not have a " +
                  "bitmap in the BitmapDrawable (Probably, but not necessarily, an error)");
          }
        }
        else
        {
          Log.w(TAG," ~~~~ Background for playground page does not have a BitmapDrawable (Might not be an error)");
        }
      }
      else
      {
        Log.w(TAG," ~~~~~ Background for playground page is null, perhaps not a drawable (Might not be an error)");
      }
    }
    else
    {
      Log.e(TAG,"  ~~~~~ View is null, is there no background for this playground page?");
    }
  }
  /**
   * Logging only; nothing is registered. The view is cast to ViewGroup without a check, so it must
   * be one. Each level indents the log by two spaces, e.g. level 3 gives six spaces.
   */
  public synchronized static void findViews(String name, View v, int level)
  {
    if (v != null)
    {
      if (showAllDebug)
      {
        Log.v(TAG,"Traversing View ["+v+"] ["+v.getId()+"]");
      }
      for (int i=0; i<((ViewGroup)v).getChildCount(); i++)
      {
        View nextChild = ((ViewGroup) v).getChildAt(i);
        String pad = "";
        for (int j=0; j<level; j++)
        {
          pad += "  ";
        }
        if (showAllDebug)
        {
          Log.v(TAG,pad+"  Child ["+nextChild+"]");
        }
        if (nextChild instanceof RelativeLayout)
        {
          if (nextChild.getBackground() != null)
          {
            if (showAllDebug)
            {
              Log.v(TAG,pad+" *** Child is RelativeLayout with Background ["+nextChild.getBackground()+"]");
            }
          }
        }
        if (nextChild instanceof ImageView)
        {
          if (nextChild.getBackground() != null)
          {
            if (showAllDebug)
            {
              Log.v(TAG,pad+" --- Child is ImageView with Background ["+nextChild.getBackground()+"]");
            }
            Drawable back = nextChild.getBackground();
            if (back instanceof BitmapDrawable)
            {
              if (showAllDebug)
              {
                Log.v(TAG,pad+"   *** Child is ImageView Background is BitmapDrawable ["+nextChild.getBackground()+"]");
              }
            }
          }
        }
        if (nextChild instanceof ViewGroup)
        {
          findViews(name+"_"+v.toString(), nextChild, level+1);
        }
      }
    }
  }
  
  /**
   * Pass ONLY a pointer to the bitmap in the background of your 
   * relative layout - we will recycle that later
   * @param name
   * @param aLayout
   */
  public synchronized static void registerBitmapForBackgroundElement(String name, RelativeLayout aLayout)
  {
    if (aLayout != null)
    {
      // A null bitmap from the drawable reaches registerBitmap, which logs it and registers
      // nothing.
      Drawable d = aLayout.getBackground();
      if (d != null)
      {
        Bitmap bm = null;
        if (d instanceof BitmapDrawable)
        {
          bm = ((BitmapDrawable)d).getBitmap();
          Log.w(TAG,"     ~~~~  Registering MediaBox bitmap");
          registerBitmap(name, bm);
        }
        else
        {
          Log.w(TAG," ~~~ BitmapDrawable not found for MediaBox");
        }
      }
      else
      {
        Log.w(TAG," ~~~~ Layout Drawable is null!");
      }
    }
    else
    {
      Log.w(TAG," ~~~~ Layout is NULL");
    }
  }

  public synchronized static void registerOrUpdateByName(String name, Bitmap b)
  {
    // The match is case-insensitive and returns the first entry with this name. The same bitmap
    // again is left to registerBitmap, which keeps it.
    Bitmap oldBitmap = BitmapManager.findByName(name);
    if ((oldBitmap != null) && (oldBitmap != b))
    {
      if (isProtected(oldBitmap)) // Will not recycle a protected bitmap
      {
        throw new RuntimeException("Tried to overwrite protected bitmap by name");
      }
      else
      {
        BitmapManager.unProtectBitmap(oldBitmap);
        BitmapManager.recycleBitmap(oldBitmap);
      }
    }
    // Overwrite is on, so any remaining entries with this name are also recycled before the new
    // one is added.
    BitmapManager.registerBitmap(name, b); // register the new bitmap
  }
  
  /**
   * Removes one entry holding this bitmap. A bitmap that is not registered is recycled directly.
   */
  public synchronized static void recycleBitmap(Bitmap bm)
  {
    Log.v(TAG,"Recycling bitmap by bm ["+bm+"]");
    tmpBVE.bm = bm;
    removeBitmap(tmpBVE, BY_BITMAP, false); // Might free the Bitmap or not, remove one instance only
    tmpBVE.bm = null;
  }
  
  public synchronized static void recycleBitmapAllCopies(Bitmap bm)
  {
    tmpBVE.bm = bm;
    removeBitmap(tmpBVE, BY_BITMAP, true); // Might free the Bitmap or not
    tmpBVE.bm = null;
  }

  private synchronized static void removeBitmap(BitmapVectorEntry bve, int compareBy, boolean removeAllCopies)
  {
    if ((bve != null) && (mBitmapVector != null))
    {
      boolean foundIt = false;
      Bitmap targetBm = null;
      BitmapVectorEntry b = null;
      // Scans from the end, so removing index i leaves the entries still to be visited at their
      // positions. The most recently added match is found first.
      int i = mBitmapVector.size()-1;
      try
      {
        for (; i >= 0; i--)
        {
          b = mBitmapVector.get(i);
          targetBm = b.bm;
          if ((compareBy == BY_BITMAP && targetBm.equals(bve.bm)) || 
              (compareBy == BY_NAME && bve.name.equalsIgnoreCase(b.name)))
          {
            foundIt = true;
            // A protected match counts as found, so it is neither recycled nor removed, and the
            // not-found branch below is skipped.
            if (isProtected(targetBm))
            {
              if (showAllDebug)
              {
                Log.w(TAG,"Bitmap ["+targetBm+"] is protected, cannot recycle");
              }
            }
            else
            {
              // With recycleBitmaps false the entry is still dropped, but the bitmap stays usable.
              if ((!(targetBm.isRecycled()))&&(recycleBitmaps))
              {
                targetBm.recycle();
              }
              mBitmapVector.remove(i);
            }
            if (!removeAllCopies) { break; }
          }
        }
      }
      catch (Exception e)
      {
        // Any exception, such as an entry with a null bitmap, ends the scan; i is the position
        // being examined.
        Log.e(TAG,"Exception during recycling bitmap position ["+i+"] ["+bve.bm+"] ["+bve.name+"] ["+e+"]");
      }
      // Only lookups by bitmap reach this branch. Name lookups set bm to null, so an unknown name
      // recycles nothing.
      if ((foundIt == false) && (compareBy == BY_BITMAP) && (bve.bm != null))
      {
        // If not found, we'll just recycle it now
        if ((!(bve.bm.isRecycled()))&&(recycleBitmaps))
        {
          bve.bm.recycle();
        }
        Log.e(TAG,"(RECYCLE BITMAP)   ========================= !!! RECYCLING Bitmap ["+bve.bm+"], was unregistered, recycled is ["+bve.bm.isRecycled()+"]");
      }
      else
      {
        Log.i(TAG,"(RECYCLE BITMAP)   ========================= !!! RECYCLING Bitmap ["+bve.bm+"], was registered");
      }
      // Releases spare capacity left by removals.
      mBitmapVector.trimToSize();
      contains(bve.bm);
    }
  }
  
  /**
   * Will return the FIRST bitmap with this name in the vector
   * @param name
   * @return
   */
  public static Bitmap findByName(String name)
  {
    // Returns null for a null name, no match, or an exception during the scan. It throws only when
    // the vector itself is null.
    Bitmap bitmap = null;
    BitmapVectorEntry be = null;
    if (name == null)
    {
      Log.e(TAG,"(FIND BY NAME)  !!!! Bitmap NAME is NULL!!");
    }
    else
    {
      if (mBitmapVector == null)
      {
        Log.e(TAG,"(FIND BY NAME)  !!!! Bitmap Vector is NULL!!");
        throw new RuntimeException("BitmapManager mBitmapVector is null");
      }
      else 
      {
        try
        {
          for (int i=0; i<mBitmapVector.size(); i++)
          {
            be = mBitmapVector.get(i);
            if (name.equalsIgnoreCase(be.name))
            {
              return be.bm;
            }
          }
        }
        catch (Exception e)
        {
          
        }
      }
    }
    return bitmap;
  }
  
  public synchronized static void recycleByName(String name)
  {
    if (name == null)
    {
      Log.e(TAG,"(RECYCLE BITMAP)  !!!! Bitmap NAME is NULL!!, cannot recycle");
    }
    else
    {
      tmpBVE.name = name;
      // Clearing bm keeps a missing name from recycling whatever bitmap the scratch entry last
      // held.
      tmpBVE.bm = null;
      removeBitmap(tmpBVE, BY_NAME, false); // Assumes only ONE copy of a bitmap with this name
    }
  }
  
  public synchronized static void recycleByNameAllCopies(String name)
  {
    if (name == null)
    {
      Log.e(TAG,"(RECYCLE BITMAP)  !!!! Bitmap NAME is NULL!!, cannot recycle");
    }
    else
    {
      tmpBVE.name = name;
      tmpBVE.bm = null;
      removeBitmap(tmpBVE, BY_NAME, true);
    }
  }

  public synchronized static void release()
  {
    Bitmap b = null;
    String name = null;
    if (mBitmapVector != null)
    {
      if (showAllDebug == true)
      {
        Log.v(TAG," ========= Bitmap Release    ======== ");
        Log.v(TAG,"            " + mBitmapVector.size() + " entries");
      }
      try
      {
        BitmapVectorEntry be = null;
        // Walks backwards so removals do not shift entries not yet visited. Recycled entries are
        // just dropped. Live ones go through recycleBitmap, which keeps protected ones registered.
        // With recycleBitmaps false, live entries stay.
        for (int i=mBitmapVector.size()-1; i >= 0; i--)
        {
          be = mBitmapVector.get(i);
          b = be.bm;
          if (!b.isRecycled())
          {
            name = be.name;
            if (recycleBitmaps)
            {
              Log.v(TAG,"Attempting to recycle bitmap "+name+" ["+b+"]");
              recycleBitmap(b);
            }
          }
          else
          {
            mBitmapVector.remove(i);
          }
         
        }
      }
      catch (Exception e)
      {
        Log.e(TAG,"Exception during BitmapManager release ["+e+"]");
      }
      mBitmapVector.trimToSize();
      if (showAllDebug == true)
      {
        Log.v(TAG," ========= End of Bitmap Release    ======== ");
      }
    }
  }
  
  public synchronized static int contains(Bitmap targetBm)
  {
    // Number of entries whose bitmap equals the target. A null target gives 0.
    int count = 0;
    if (targetBm != null)
    {
      try
      {
        for (int i=0; i<mBitmapVector.size(); i++)
        {
          if (mBitmapVector.get(i) != null)
          {
            if (targetBm.equals(mBitmapVector.get(i).bm))
            {
              count++;
            }
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        // do nothing, exception is reasonable in this case
      }
    }
    return count;
  }
  
  public static String nameOf(Bitmap bm)
  {
    // Name of the first entry holding this bitmap, or null if none or if bm is null.
    if (bm != null)
    {
      try
      {
        for (int i=0; i<mBitmapVector.size(); i++)
        {
          if (mBitmapVector.get(i) != null)
          {
            if (bm.equals(mBitmapVector.get(i).bm))
            {
              return mBitmapVector.get(i).name;
            }
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        // do nothing, exception is reasonable in this case
      }
    }
    return null;
  }
  
  public synchronized static void dumpBitmaps()
  {    
    Bitmap bm0 = null;
    if (mBitmapVector != null)
    {
      // Logs only when at least one entry is still unrecycled, and then only with showAllDebug.
      boolean foundOne = false;
      for (int i=0; i<mBitmapVector.size(); i++)
      {
        bm0 = mBitmapVector.get(i).bm;
        if (!bm0.isRecycled()) // at least one is not recycled
        {
          foundOne = true;
          break;
        }
      }

      if ((mBitmapVector.size() > 0) && foundOne)
      {
        long sz;
        if (showAllDebug)
        {
          Log.e(TAG," ========= Dumping Bitmap Vector ========== ");
          Log.e(TAG,"            " + mBitmapVector.size() + " entries");
        }
        for (BitmapVectorEntry b : mBitmapVector)
        {
          // Whole kilobytes, truncated, e.g. 1,500 bytes gives 1 and 4,194,304 gives 4096.
          // Computed even when nothing is logged.
          sz = BitmapSizer.getSizeInBytes(b.bm) / 1024;
          if (b.bm.isRecycled())
          {
            if (showAllDebug)
            {
              Log.e(TAG,"       ["+b.name+"]  ["+b.bm+"]  Recycled [" + b.bm.isRecycled() + "] Size ["+sz+"]");
            }
          }
          else
          {
            if (isProtected(b.bm))
            {
              if (showAllDebug)
              {
                Log.w(TAG,"       ["+b.name+"]  ["+b.bm+"]  Recycled [" + b.bm.isRecycled() + "] Size ["+sz+"]  PROTECTED");
              }
            }
            else
            {
              if (showAllDebug)
              {
                Log.i(TAG,"       ["+b.name+"]  ["+b.bm+"]  Recycled [" + b.bm.isRecycled() + "] Size ["+sz+"]");
              }
            }
          }
        }
        if (showAllDebug)
        {
          Log.e(TAG," ========= End of Bitmap Dump    ======== ");
        }
      }
    }
  }
  
  /**
   * Unbind drawable can be given a drawable or a view.  This is to help free memory when leaving
   * an activity.  Run it on the top level view of your layout, so if you have a relative layout,
   * with a relative layout bg with a child ImageView, you can do unbind(unbindDrawables(v), and 
   * it will unbind all the drawables under v, including the bitmaps in the bg.
   * @param d
   */
  public synchronized void unbindDrawables(Drawable d)
  {
    // Routes the bitmap through the manager, so its entry is removed, unless it is protected.
    Bitmap b = null;
    if (d != null)
    {
      if (d instanceof BitmapDrawable)
      {
        b = ((BitmapDrawable)d).getBitmap();
        if (recycleBitmaps)
        {
          recycleBitmap(b);
        }
      }
    }
  }
  
  public synchronized static void unbindDrawables(View view)
  {
    Bitmap b = null;
    if (view != null)
    {
      if (view.getBackground() != null)
      {
        // Detaches the drawable from the view before its bitmap can be recycled.
        view.getBackground().setCallback(null);
      }
      //-----------------------
      // Add this section so the manager does the clean up
      if (view.getBackground() instanceof BitmapDrawable)
      {
        b = ((BitmapDrawable)view.getBackground()).getBitmap();
        if (recycleBitmaps)
        {
          recycleBitmap(b);
        }
      }
      //------------------------
      if (view instanceof ViewGroup)
      {
        // Children are unbound first, depth first, and removed only afterwards, so the child
        // indices stay valid during the loop.
        for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
        {
          unbindDrawables(((ViewGroup)view).getChildAt(i));
        }
        ((ViewGroup)view).removeAllViews();
      }
    }
  }

}
