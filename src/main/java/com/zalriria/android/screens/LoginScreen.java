/*
 * Builds the login screen's view and keeps it for the login activity to show. Construction with an
 * activity, or a later setContext call, runs preflight and then init. Init inflates the login
 * layout, fills in the version label, picks the background and logo, and places the skip button to
 * the left of the login button. Init runs only once per instance because of the initialized flag.
 * After that, the activity uses getLayout, setFocus and the spinner toggles.
 */
package com.zalriria.android.screens;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.zalriria.SDKConfig;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriria.android.R;
import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.login.LoginActivity;
import com.zalriria.android.playground.PlaygroundIdentityWrangler;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.common.misc.ScreenDimensions;
import com.zalriria.common.misc.StatusBarManager;

import org.apache.commons.lang.ClassUtils;

public class LoginScreen {
	/**
	 * Prefixes the short class name so this class's log lines can be filtered.
	 */
	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());

	private LoginActivity mContext = null;
	private Preferences mPrefs = null;
	private BitmapManager mBitmapManager = null;
	/**
	 * Set at the start of init, so a second call returns at once, even if a later step in the
	 * first call threw.
	 */
	private boolean initialized = false;
	private SDKConfig sdk=null;

	private RelativeLayout mLayout = null;
	private Bitmap mBackgroundBitmap = null;
	private Bitmap mLogoBitmap = null;
	private ProgressBar mProgressSpinner = null;
	ScreenDimensions mScreenDimensions = null;
	int mScreenDensity = 0;

	public LoginScreen() {
	}

	/**
	 * Goes through setContext, so a non-null activity builds the layout during construction.
	 */
	public LoginScreen(LoginActivity aContext) {
		setContext(aContext);
	}

	public void setContext(LoginActivity aContext) {
		mContext = aContext;
		// Preferences come from LoginActivity's static field, not from the activity passed in, so
		// they must be set there before this runs.
		mPrefs = LoginActivity.mPrefs;
		// Skipped only when there is no activity and init has not run yet, so a null context
		// leaves every view field null.
		if (preflight()) {
			init();
		}
	}

	public void init() {  
		if (!initialized) {
			initialized = true;
			Log.v(TAG, "Starting init()");
			
			this.sdk = new SDKConfig(mContext);

			StatusBarManager sbm = new StatusBarManager(mContext);
			sbm.disable();

			mScreenDimensions = new ScreenDimensions(mContext);

			DisplayMetrics outMetrics = new DisplayMetrics ();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			// Stores the raw dots-per-inch bucket, for example 160 or 240.
			mScreenDensity = outMetrics.densityDpi;

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);			
			mLayout = (RelativeLayout) inflater.inflate(R.layout.login, null);
			mProgressSpinner = (ProgressBar) mLayout.findViewById(R.id.loginSpinnerAnimation);

			if (mLayout != null) {
				final TextView ver = (TextView) mLayout.findViewById(R.id.loginVersionDetails);
				if (ver != null) {
					// A version name of "1.4" with code 14 shows as "1.4 (14)".
					ver.setText(mPrefs.versionName() + " ("+mPrefs.versionCode()+")") ;
				} else {
					Log.e(TAG, "Cannot locate version on screen");
				}

				// Both helpers write into mLayout, so they must run after the layout is inflated.
				setupBackground();
				setupLogo();

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			            RelativeLayout.LayoutParams.WRAP_CONTENT,
			            RelativeLayout.LayoutParams.WRAP_CONTENT);

			    // These params replace the ones the skip button got from inflation. The right
			    // margin is in pixels, and LEFT_OF pins the button beside loginButton.
			    layoutParams.setMargins(0, 0, 50, 0 ); // left, top, right, bottom
			    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.loginButton);

			    View skip = mLayout.findViewById(R.id.loginSkipButton);
			    skip.setLayoutParams(layoutParams);

			} else {
				Log.e(TAG, "Cannot locate the login screen layout");
			}
			
		}
	}

	private void setupLogo() {
		ImageView logoView = (ImageView) mLayout.findViewById(R.id.login_logo);
		
		Drawable drawable;
		// The multisizeLogo resource flag picks logo_with_r; when it is false, the plain logo is
		// used.
		if (!mContext.getResources().getBoolean(R.bool.multisizeLogo)) {
			drawable =  mContext.getResources().getDrawable(R.drawable.logo);
		} else {
			drawable =  mContext.getResources().getDrawable(R.drawable.logo_with_r);
		}
		logoView.setImageDrawable(drawable);
	}

	private void setupBackground() {
		PlaygroundIdentityWrangler mPIW = new PlaygroundIdentityWrangler(mPrefs);
		// Only a helper value of exactly 358 selects the playground background; any other value
		// falls through to the rainbow one.
		if (mPIW.versionCodeHelper() == 358) {
			mLayout.setBackgroundResource(R.drawable.background_zalriria_playground);			
		}
		else {			
			mLayout.setBackgroundResource(R.drawable.background_rainbow);
		}
	}

	public void setFocus() {
		if (mLayout != null) {
			Log.i(TAG, "Setting focus");
			// Keeps the soft keyboard hidden. It does nothing until init has produced a layout.
			mContext.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public boolean preflight() {
		boolean ok = true;
		// Fails only when both conditions hold, so once init has run, preflight always passes,
		// even with a null context.
		if ((!initialized) && (mContext == null)) {
			Log.e(TAG, "Preflight failure");
			initialized = false;
			ok = false;
		}
		return ok;
	}

	public void release() {
		if (mBitmapManager != null) {
			BitmapManager.recycleBitmap(mBackgroundBitmap);
			BitmapManager.recycleBitmap(mLogoBitmap);
		}
	}
	//****************** GETTERS/SETTERS ********************* //
	public RelativeLayout getLayout() {
		return mLayout;
	}

	private void setLayout(RelativeLayout aLayout) {
		mLayout = aLayout;
	}
	/**
	 * Both spinner methods do nothing if init never ran or the layout has no spinner.
	 */
	public void showSpinner() {
		if (mProgressSpinner != null)
			mProgressSpinner.setVisibility(View.VISIBLE);
	}
	public void hideSpinner() {
		if (mProgressSpinner != null)
			mProgressSpinner.setVisibility(View.GONE);
	}
}
