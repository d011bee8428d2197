package android.zalriria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalriria.android.playground.PlaygroundActivity;
import com.zalriria.android.server.ServerSessionActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.ClassUtils;

/***
 * This class has methods to fetch any resource 
 * used by the application.
 */
public class ResourceFetcher {
	private final String TAG="DEBUG -- "+ClassUtils.getShortClassName(this.getClass());
	Context mContext=null;

	/**
	 * The default CONSTRUCTOR
	 * @param aContext
	 */
	public ResourceFetcher( Context aContext ) {
		this.mContext = aContext;
	}

	/**
	 * The CONSTRUCTORs 
	 * @param aContext
	 */
	public ResourceFetcher( PlaygroundActivity aContext ) {
		this.mContext = aContext;
	}
	public ResourceFetcher( ServerSessionActivity aContext ) {
		Log.i(TAG,"Creating ResourceFetcher");
		this.mContext = aContext;
	}
	
	
	/**
	 * gets a Drawable resource specified by the resource id
	 * @param resourceId
	 * @return Drawable
	 */
	public Drawable getResourceDrawable( int resourceId ) {
		// A sample factor of 1 decodes at full size.
		return this.getResourceDrawable(resourceId, 1);
	}
	
	/**
	 * gets a Drawable resource specified by the resource id,
	 * decoded with the given sample factor.
	 * 
	 * @param resourceId
	 * @param sampleFactor
	 * @return Drawable, or null if it cannot be loaded
	 */
	public Drawable getResourceDrawable( int resourceId, int sampleFactor ) {
	    InputStream is = null;
	    Drawable drawable = null;
	    BitmapDrawable bm = null;
	    
	    is = mContext.getResources().openRawResource(resourceId);
	    if ( is == null ) {
	    	Log.d(TAG, "PASS 0 -- Cannot open an input stream for the resource ["+resourceId+"]");
	    	return drawable;
	    }
	    
	    // decode with the requested sample size
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inScaled = true;
	    opts.inPurgeable = true;
	   	// Each dimension is divided by this factor: 4 turns a 400x300 image into 100x75. Values
	   	// below 1 act as 1.
	   	opts.inSampleSize = sampleFactor;
	    
	    // This returns null when the data cannot be decoded, which ends the call with null.
	    Bitmap b = BitmapFactory.decodeStream(is,null,opts);
	    	
	    if ( b == null )  {
	    	Log.e(TAG, "PASS 1 -- Serious trouble, load error icon cannot be read in!");
	    	try { is.close(); } catch (IOException e) { }
	    	return drawable;
	    }
	    
	    // keep around the bitmap and so close the input stream now
	    if ( is != null )
	    	try {
				is.close();
			} catch (IOException e) {
				// no value in logging it, Release as things could be going away
			}

	    // This constructor takes no Resources, so no screen density is applied, unlike the retry
	    // path below.
	    bm = new BitmapDrawable(b);
	    if ( bm == null ) {
	    	Log.e(TAG,"Serious trouble, cannot wrap load error icon in BitmapDrawable!");
	    	return drawable;
	    }
	    
	    if ( bm == null ) {
	    	Log.e(TAG, "Serious trouble, cannot load in the load error icon!");
	    	return drawable;
	    }
	    
	    // we have the drawable now
	    // check it for good measure
	    if ( b.isRecycled() ) {
	    	// we were NOT successful
	    	// so we retry bitmap 
	    	Log.w(TAG," PASS 2 -- Error Loading Icon is recycled, trying to re-read it in");
	    	// A collection is requested before re-reading, to free memory for the second decode.
	    	System.gc();
	    	is = mContext.getResources().openRawResource(resourceId);
	    	
	    	// The retry decodes with default options, so the sample factor and purgeable flag are
	    	// not applied here.
	    	b = BitmapFactory.decodeStream(is);
	    	if ( b == null )  {
		    	Log.e(TAG, "PASS 2 -- Serious trouble, load error icon cannot be read in!");
		    	return drawable;
		    }
	
		    // keep around the bitmap and so close the input stream now
		    if ( is != null )
		    	try {
					is.close();
				} catch (IOException e) {
					// no value in logging it, Release as things could be going away
				}
	
		    if (b.isRecycled()) {
		    	// we have a real problem here
		    	Log.e(TAG,"PASS 2 -- Error Loading Icon is recycled, giving up!");
		    	return drawable;
		    } else {
			    bm = new BitmapDrawable(mContext.getResources(),b);
			    if ( bm == null ) {
			    	Log.e(TAG,"PASS 2 -- Serious trouble, cannot wrap load error icon in BitmapDrawable!");
			    	return drawable;
			    }
	    		Log.w(TAG,"PASS 2 -- Success re-reading the icon");
		    }
	    }
	    
	    // Every failure path returns null, so callers must handle a missing drawable.
	    return bm;
	}

}
