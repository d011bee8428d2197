/*
 * Builds the playground view in its constructor and hands its layout, pager and spinner to the
 * playground activity. The constructor inflates the playground layout, disables the status bar and
 * finds the pager and progress bar. It then adds a logo image anchored to the bottom-left corner.
 * The logo bitmap is looked up by name in BitmapManager, so it is decoded only when no bitmap is
 * registered under that name. A new decode is registered and protected. unBind reverses this by
 * unprotecting and recycling the logo and emptying the pager. mLogoBitmap is static, so every
 * instance shares the same logo reference.
 */
package com.zalriria.android.screens;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalriria.android.R;
import com.zalriria.android.backbutton.BackButtonDelegate;
import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.playground.PlaygroundActivity;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.common.misc.ScreenDimensions;
import com.zalriria.common.misc.StatusBarManager;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;

public class PlaygroundScreen {

	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());
	/**
	 * Static, so it switches the logo registration logs for all instances at once.
	 */
	public static boolean DEBUG = false;
	PlaygroundActivity mContext = null;
	Preferences mPrefs = null;
	RelativeLayout mPlaygroundLayout = null;
	ScreenDimensions mScreenDimensions = null;
	/**
	 * Shared across instances. It holds the last bitmap found or decoded under the name
	 * "PlaygroundBackground_Logo".
	 */
	public static Bitmap mLogoBitmap = null;
	ViewPager mViewPager=null;
	public ProgressBar mProgressBar =null;
	public boolean inMiddleOfAnimation = false;

	/**
	 * A null activity only logs an error. Every view field stays null, the getters return null,
	 * and the spinner methods do nothing.
	 */
	@SuppressLint("NewApi")
	public PlaygroundScreen(PlaygroundActivity aContext) {
		mContext = aContext;	
		mPrefs = PlaygroundActivity.mPrefs;
		
		if (mContext != null) {
			// Taken from the activity rather than measured here; logoHeight reads it.
			mScreenDimensions = mContext.mScreenDimensions;
			try {
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);			
				mPlaygroundLayout = (RelativeLayout)li.inflate(R.layout.playground, null);
				mProgressBar = (ProgressBar) mPlaygroundLayout.findViewById(R.id.playgroundSpinnerAnimation);

				StatusBarManager sbm = new StatusBarManager(mContext);
				sbm.disable();				
					
				// Now add the image logo on top of the view
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inScaled=true;
				opts.inPurgeable = true;
				// A sample size of 2 decodes at half width and half height, so a 400x200 source
				// yields 200x100 before density scaling.
				opts.inSampleSize=2;
				
				mViewPager = (ViewPager)mPlaygroundLayout.findViewById(R.id.pager);

				ImageView im = new ImageView(mContext);
				// Looked up by name first, so later instances reuse the same bitmap instead of
				// decoding again.
				mLogoBitmap = BitmapManager.findByName("PlaygroundBackground_Logo");	

				if (mLogoBitmap == null) {	
					if (!mContext.getResources().getBoolean(R.bool.multisizeLogo)) {
						mLogoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo, opts);
					} else {
						mLogoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_with_r, opts);
					}
					BitmapManager.registerOrUpdateByName("PlaygroundBackground_Logo", mLogoBitmap);
					// Protection stays in force until unBind calls unProtectBitmap.
					BitmapManager.protectBitmap(mLogoBitmap);	
					if (DEBUG) Log.i(TAG, "Registering LogoBitmap ["+mLogoBitmap+"]");
				} else {
					if (DEBUG) Log.i(TAG, "LogoBitmap already registered ["+mLogoBitmap+"]");
				}
				im.setImageBitmap(mLogoBitmap);
				final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,logoHeight());

				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				if (StringUtils.containsIgnoreCase(mPrefs.deviceKey(), "tabeo")) {
					RelativeLayout temp = (RelativeLayout)li.inflate(R.layout.page_size, null);
					// The page_size layout is inflated only to read its tag. A tag containing
					// "xlarge-land" gives a -25 pixel left margin; anything else, including a null
					// tag, gives -40. The deviceKey check leads to these same values on either
					// branch.
					if ((temp != null) && (temp.getTag() != null) && temp.getTag().toString().contains("xlarge-land")) 
					{
						param.setMargins(-25, 0, 0, 0);      
						//Margins order: left, top, right and bottom
					} else 
					{
						param.setMargins(-40, 0, 0, 0);      //Margins order: left, top, right and bottom
					}
				} else {
					RelativeLayout temp = (RelativeLayout)li.inflate(R.layout.page_size, null);
					if ((temp != null) && (temp.getTag() != null) && temp.getTag().toString().contains("xlarge-land")) 
					{
						param.setMargins(-25, 0, 0, 0);      
						//Margins order: left, top, right and bottom
					} else 
					{
						param.setMargins(-40, 0, 0, 0);      //Margins order: left, top, right and bottom
					}
				}

				// The 20 pixel left padding sits inside the negative margin, so the image starts
				// nearer the edge than the margin alone suggests.
				im.setPadding(20, 0, 0, 0);
				im.setLayoutParams(param);
				mPlaygroundLayout.addView(im);

			} catch (OutOfMemoryError e) {
				// Catches memory exhaustion anywhere in setup, so the layout may exist without the
				// logo, or may be missing altogether.
				Log.e(TAG, "OUT OF MEMORY ADDING THE BACK ARROW! ["+e+"]");
			}
		} else {
			Log.e(TAG, "Context cannot be null!");
		}
	}

	public void setBackButtonDelegate(BackButtonDelegate bb) {
	}

	/**
	 * Returns 10 when no dimensions are known. Otherwise density makes no difference: widths of
	 * 1024 or more use height/10, and narrower screens use height/10.5, truncated. For example,
	 * 1280x800 gives 80, and 800x480 gives 480/10.5 = 45.7, which becomes 45.
	 */
	private int logoHeight() {
		int ret = 10;
		if (mScreenDimensions != null) {
			if (mScreenDimensions.mScreenWidth >= 1280) {
				switch (mContext.mScreenDensity) {
				case 120: ret=(mScreenDimensions.mScreenHeight/10); break;
				case 160: ret=(mScreenDimensions.mScreenHeight/10); break;
				case 240: ret=(mScreenDimensions.mScreenHeight/10); break;
				case 320: ret=(mScreenDimensions.mScreenHeight/10); break;
				default: ret=(mScreenDimensions.mScreenHeight/10); break;
				}
			} else 	if (mScreenDimensions.mScreenWidth >= 1024) {
				switch (mContext.mScreenDensity) {
				case 120: ret=(mScreenDimensions.mScreenHeight/10); break;
				case 160: ret=(mScreenDimensions.mScreenHeight/10); break;
				case 240: ret=(mScreenDimensions.mScreenHeight/10); break;
				case 320: ret=(mScreenDimensions.mScreenHeight/10); break;
				default: ret=(mScreenDimensions.mScreenHeight/10); break;
				}
			} else	{
				switch (mContext.mScreenDensity) {
				case 120: ret=(int)(mScreenDimensions.mScreenHeight/10.5); break;
				case 160: ret=(int)(mScreenDimensions.mScreenHeight/10.5); break;
				case 240: ret=(int)(mScreenDimensions.mScreenHeight/10.5); break;
				case 320: ret=(int)(mScreenDimensions.mScreenHeight/10.5); break;
				default: ret=(int)(mScreenDimensions.mScreenHeight/10.5); break;
				}
			}
		}
		return ret;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setViewPager(ViewPager vp) {
		mViewPager = vp;
	}

	public void invalidate() {
		if (mPlaygroundLayout != null) {
			mPlaygroundLayout.invalidate();
		}
	}

	public RelativeLayout getPlaygroundLayout() {
		return mPlaygroundLayout;
	}

	public void setPlaygroundLayout(RelativeLayout rel) {
		mPlaygroundLayout = rel;
	}
	
	public void showSpinner() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void hideSpinner() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}
		
	public void unBind() {
		Log.d(TAG, "Unbinding Playground Screen");
		// Unprotects before recycling, so the logo is recycled even though the constructor
		// protected it. The static field and the name registration are not cleared here.
		BitmapManager.unProtectBitmap(mLogoBitmap);
		BitmapManager.recycleBitmap(mLogoBitmap);
		Log.d(TAG, "Flushing the ViewPager");
		if (mViewPager != null) {
			mViewPager.destroyDrawingCache();
			mViewPager.removeAllViews();
			// After this call, getViewPager returns null until setViewPager is called again.
			mViewPager = null;
		}
		Log.d(TAG, "Done UnBinding");
	}
}
