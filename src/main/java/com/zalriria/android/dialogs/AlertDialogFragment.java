/*
 * Shows one of several lock or warning dialogs, chosen by dialogType, and passes button presses to
 * an AlertDialogDelegate. Callers create it with newInstance and set the context, delegate and
 * type before the view is built, since onCreateView reads them once. For the default type a stored
 * preference picks between a hold-to-confirm button lock and a password form, and the button lock
 * needs a hold of at least 2.5 seconds on either button. Back presses arrive through BackButton
 * and go to the delegate; cancelling resets the failed logout count and dismisses, and destroying
 * the view tells the delegate.
 */
package com.zalriria.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.zalriria.SDKConfig;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalriria.android.R;
import com.zalriria.android.backbutton.BackButton;
import com.zalriria.android.backbutton.BackButtonDelegate;
import com.zalriria.android.preferences.Preferences;

import org.apache.commons.lang.ClassUtils;

public class AlertDialogFragment extends DialogFragment implements BackButtonDelegate
{
	/**
	 * Values for setType; onCreateView maps 1 and 2 to the warning layouts and sends any other
	 * value to the lock dialogs.
	 */
	public static final int TYPE_SIMPLE_PASSWORD_EXIT	= 0;
	public static final int TYPE_HOME_ACTIVITY_WARNING	= 1;
	public static final int TYPE_NO_FLASH_WARNING	    = 2;
	
	public static final int PW_CHECK_PASSED		=2;
	public static final int PW_CHECK_FAILED		=3;
	public static final int PW_CHECK_CANCELED	=4;
	
	/**
	 * These fields are not saved in the instance state, so a fragment rebuilt by the system has a
	 * null context and delegate and type 0, and onCreateView then shows the password lock.
	 */
	public AlertDialogDelegate mDelegate	=null;
	public Context             mContext		=null;
	public View                alertView	=null;
    private Button				unlockButton	= null;
	private Button				logoutButton	= null;
	/**
	 * Back handler attached to the container of either lock layout.
	 */
	private BackButton			bb				= null;
	
	private final String 		TAG 	= "DEBUG -- "+ClassUtils.getShortClassName(getClass());
	
	/**
	 * Read only in onCreateView, so changing it after the view exists has no effect until the view
	 * is built again.
	 */
	private int 				dialogType   = TYPE_SIMPLE_PASSWORD_EXIT;
	
	int mNum;
	
	//----------------------------------------------------------------------------------------
	public static AlertDialogFragment newInstance()
	{
		AlertDialogFragment f = new AlertDialogFragment();
	    return f;
	}
	//----------------------------------------------------------------------------------------
	public void setContext(Context aContext)
	{
		mContext = aContext;
	}
	public void setDelegate(AlertDialogDelegate aDelegate)
	{
		mDelegate					= aDelegate;
	}
	public void setType(int t)
	{
		dialogType					= t;
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		
		switch (dialogType)
		{
			case TYPE_HOME_ACTIVITY_WARNING:
				view = this.useHomeActivityWarningDialog(inflater, container, savedInstanceState);
				break;
			case TYPE_NO_FLASH_WARNING:
				view = this.useFlashWarningDialog(inflater, container, savedInstanceState);
				break;
			default:
				Preferences mPref = null;
				// Without a context no preference can be read, so the password lock is used; the
				// button lock also needs the context to be an Activity.
				if (mContext == null)
				{
					view = this.usePasswordLock(inflater,container,savedInstanceState);
				}
				else
				{
					mPref = new Preferences(mContext);
					if (!mPref.usePasswordLock())
					{
						view = this.useButtonLock(inflater,container,savedInstanceState);
					}
					else
					{
						view = this.usePasswordLock(inflater,container,savedInstanceState);
					}
				}
				break;
		}
		
		return view;
	}
	//-----------------------------------------------------------------------------------------
	private View useFlashWarningDialog(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG,"Displaying the flash warning dialog");
		// Each button passes its pressed view to the delegate, and only when a delegate is set.
		alertView = inflater.inflate(R.layout.alert_dialog_no_flash, container, false);
		 
		Button button = (Button) alertView.findViewById(R.id.alertSubmitButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertSubmit(v);
				}
			}});
		
		Button button1 = (Button) alertView.findViewById(R.id.alertCancelButton);
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertCancel(v);
				}
			}});
		
		// The install button reports through onAlertLogout.
		Button button2 = (Button) alertView.findViewById(R.id.alertInstallButton);
		button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertLogout(v);
				}
			}});
		return alertView;
		
	}
	//-----------------------------------------------------------------------------------------
	private View useHomeActivityWarningDialog(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		alertView = inflater.inflate(R.layout.alert_dialog_home_activity, container, false);
		 
		Button button = (Button) alertView.findViewById(R.id.alertSubmitButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertSubmit(v);
				}
			}});
		
		Button button1 = (Button) alertView.findViewById(R.id.alertCancelButton);
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertCancel(v);
				}
			}});
		
		// Like the install button of the flash warning, the settings button reports through
		// onAlertLogout.
		Button button2 = (Button) alertView.findViewById(R.id.alertSettingsButton);
		button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertLogout(v);
				}
			}});
		
		return alertView;
	}
	//-----------------------------------------------------------------------------------------
	private View useButtonLock(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//----------------- Display the Unlock Button dialog
		Log.d(TAG,"Displaying the button lock");
		DisplayMetrics dm = new DisplayMetrics();
		// Casting mContext to Activity requires that setContext was given an Activity.
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();


		alertView = inflater.inflate(R.layout.alert_dialog_locking, container, false);
		 
		//----------------- Display the dialog
		if(SDKConfig.sdkVersion()<Build.VERSION_CODES.HONEYCOMB)
		{
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
		}
		else
		{
			display.getMetrics(dm);
			screenSize.x = dm.widthPixels;
			screenSize.y = dm.heightPixels;
		}
		
		int x;
		
		// Both buttons are squares sized from the shorter screen side: at 720 by 1280 pixels x is
		// 720, and each side is (int)(720 * 0.22) = 158.
		if(screenSize.x < screenSize.y)
			x = screenSize.x;
		else
			x = screenSize.y;

		DisplayMetrics disp = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(disp);
		Log.d(TAG, "**** Screen Dimensions are ["+screenSize.x+"]  ["+screenSize.y+"]  Resolution ["+disp.densityDpi+"]");
		final RelativeLayout buttonLayout = (RelativeLayout)alertView.findViewById(R.id.alertLockingButton_layout);
		RelativeLayout containerBox = (RelativeLayout)alertView.findViewById(R.id.containerBox);
		buttonLayout.getLayoutParams().height  = (int) (x * 0.22F);
		buttonLayout.getLayoutParams().width   = (int) (x * 0.22F);
		final RelativeLayout buttonLayout1 = (RelativeLayout)alertView.findViewById(R.id.alertLogoutButton_layout);
		buttonLayout1.getLayoutParams().height  = (int) (x * 0.22F);
		buttonLayout1.getLayoutParams().width   = (int) (x * 0.22F);
		
		unlockButton = (Button) alertView.findViewById(R.id.alertLockingButton);
		
		// Touch listeners rather than click listeners let the hold time be measured; 0 marks the
		// unlock button and 1 the logout button.
		unlockButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d(TAG,"Touch");
		    	return(lockButtonTouched(0,event));
			}});
		
		logoutButton = (Button) alertView.findViewById(R.id.alertLogoutButton);
		
		logoutButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d(TAG,"Touch");
		    	return(lockButtonTouched(1,event));
			}});
		
		// Registers this fragment as the BackButtonDelegate for the container box.
		bb = new BackButton(this);
		bb.setDelegate(this);
		bb.apply(containerBox);
		return(alertView);
	}
	/**
	 * A press plays a click, and the release measures the hold from the down time to the event
	 * time. Down at 1,000 ms and up at 3,600 ms gives 2,600, which succeeds; up at 3,400 gives
	 * 2,400 and reports onAlertFailure. Other actions do nothing, and false is returned in every
	 * case so the button's own touch handling still runs.
	 */
	public boolean lockButtonTouched(int which,MotionEvent event)
	{
    	switch(event.getAction())
    	{
    		case MotionEvent.ACTION_DOWN:
    			click();
    			break;
    			
    		case MotionEvent.ACTION_UP:
    			final long lDateTime = event.getEventTime();
    			final long duration  = lDateTime - event.getDownTime();
    			Log.d(TAG,"Button is up!! ["+duration+"]");
    			
    			if(duration >= 2500)
    			{
    				// A long hold on the unlock button shows the unlocked symbol before reporting
    				// success; on the logout button the logged-out symbol comes before
    				// onAlertLogout.
    				switch(which)
    				{
    					case 0:
    						replaceLockedWithGreen();
    						if (mDelegate != null)
							{
								mDelegate.onAlertSuccess(null);
							}
    						return false;
    						
    					case 1:
    						replaceLoggedOutWithGreen();
    						if (mDelegate != null)
							{
								mDelegate.onAlertLogout(null);
							}
    						return false;
    				}
    			} else 
				{
					if (mDelegate != null)
					{
						mDelegate.onAlertFailure(null);
					}
					
				}
    			break;
    	}

    	return(false);
		
	}
	private void replaceLockedWithGreen()
	{
		unlockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.symbol_unlocked));
	}
	private void replaceLoggedOutWithGreen()
	{
		logoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.symbol_logged_out));
	}
	private void click()
	{
		// Needs a non-null mContext; the click plays at half volume.
		final AudioManager am = (AudioManager)mContext.getSystemService(Activity.AUDIO_SERVICE);
		float vol=.5f;
		am.playSoundEffect(AudioManager.FX_KEY_CLICK,vol);
	}
	//-----------------------------------------------------------------------------------------
	private View usePasswordLock(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Submit and logout buttons pass the pressed view to the delegate, and back presses go
		// through BackButton, as in the button lock.
		alertView = inflater.inflate(R.layout.alert_dialog, container, false);
		RelativeLayout containerBox = (RelativeLayout)alertView.findViewById(R.id.containerBox);
		 
		Button button = (Button) alertView.findViewById(R.id.alertSubmitButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertSubmit(v);
				}
			}});
		
		Button button1 = (Button) alertView.findViewById(R.id.alertLogoutButton);
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mDelegate != null)
				{
					mDelegate.onAlertLogout(v);
				}
			}});
		
		bb = new BackButton(this);
		bb.setDelegate(this);
		bb.apply(containerBox);
		return(alertView);
	}
	//-----------------------------------------------------------------------------------------
	@Override
	public void onBackButton()
	{
		// Follows the same preference that chose the layout: the button lock cancels through
		// onUnlockButtonCancel and the password form through onAlertCancel. Without a context or a
		// delegate it only logs.
		if(mContext != null)
		{
			Preferences mPref = new Preferences(mContext);
			if(mPref.usePasswordLock()==false)
			{
				// Pass the back button up to the delegate
				if (mDelegate != null)
				{
					mDelegate.onUnlockButtonCancel(null);
					return;
				}
			} 
			else
			{
				// Pass the back button up to the delegate
				if (mDelegate != null)
				{
					mDelegate.onAlertCancel(null);
					return;
				}
			}
		}
			
		Log.d(TAG,"Error -- could not find a back button delegate");
	}
	//-----------------------------------------------------------------------------------------
	private void dismissDialog()
	{
		// Falls back to the hosting Activity when no context was set, and clears the count of
		// failed logout attempts before dismissing.
		Preferences p = new Preferences(mContext != null ? mContext : getActivity());
		
		p.unsuccessfulLogoutAttempts(0);// Reset the count of failed logout attempts
		
		Log.d(TAG,"        -- }}}}}}}}} Dismissing the dialog");
		dismiss();
	}
    // ---------------------------------------------------------------
    // This is the DialogInterface.OnCancelListener version of 
    // onBackButton(), both of which do nearly the same thing
    // ---------------------------------------------------------------
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The superclass runs first, then the attempt count is reset and the dialog dismissed.
		super.onCancel(dialog);

		Log.d(TAG,"onCancel -- }}}}}}}}} Inside the dialog");
		dismissDialog();
	}
	//-----------------------------------------------------------------------------------------
	@Override public void onDestroyView()
	{
		Log.d(TAG,"onDestroyView -- Do sommething here!");
	    super.onDestroyView();
	 
		// Runs on each teardown of the view, however the dialog closed, so the delegate hears of
		// it once per view.
		if (mDelegate != null)
		{
			mDelegate.onAlertDismiss();
		}
	}
	//-----------------------------------------------------------------------------------------
}
