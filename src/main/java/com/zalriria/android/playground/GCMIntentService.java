/*
 * Handles GCM push events for the app. onMessage takes the "message" extra, posts a notification
 * that opens LauncherActivity, and turns the screen on for a few seconds. onRegistered sends the
 * new registration id, the device guid from Preferences and the package name to the backend
 * through an ApiRequestTask. Because this object is the task's delegate, the two result callbacks
 * at the end only log the backend's reply. The static mPrefs is set during registration.
 */
package com.zalriria.android.playground;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.playrific.api.ApiRequestDelegate;
import android.playrific.api.ApiRequestTask;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalriria.android.launch.LauncherActivity;
import com.zalriria.android.preferences.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService implements ApiRequestDelegate 
{
  
	//  Sender ID from the API Console
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
			
	private static final String TAG = "GCM Tutorial::Service";

	public GCMIntentService() {
		// Passes SENDER_ID to the base class, which uses it as the sender when registering with
		// GCM.
		super(SENDER_ID);
	}
	
	/**
	 * Static, so one value is shared by all instances. It stays null until onRegistered has run in
	 * this process.
	 */
	public static Preferences mPrefs;

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMessage(Context context, Intent data) {
		// If the push has no "message" extra this is null, and the null is logged and shown as is.
		String message = data.getStringExtra("message");
	  
		Log.d(TAG, "Received Push Notification Message [" + message + "]");
	  
  		// Create intent
    	Intent intent = new Intent(this, LauncherActivity.class);
    	intent.putExtra("message", message);
    	
    	// Create pending intent to launch intent
    	PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

  		// Create the notification
  		Notification notification  = new Notification.Builder(this)
  			.setSmallIcon(this.getApplicationInfo().icon)
  			.setWhen(System.currentTimeMillis())
  			.setContentTitle(getString(this.getApplicationInfo().labelRes))
  			.setContentText(message)
  			.setContentIntent(pIntent)
  			.getNotification();

  		notification.flags |= Notification.FLAG_AUTO_CANCEL;

  		// Get the notification manager and display the message
  		NotificationManager manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
  		// The id is the app's label resource, a fixed value, so each new push replaces the
  		// previous notification instead of adding another.
  		manager.notify(this.getApplicationInfo().labelRes, notification);

  		// Wake phone if sleeping
         PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
         // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, rather than only
         // keeping it on.
         PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
         mWakelock.acquire();

         // Release Wake Lock
         Timer timer = new Timer();
         TimerTask task = new TimerTask() {
         	public void run() {
         		// Runs on the Timer's thread. Cancelling the timer after the release lets that
         		// thread end.
         		mWakelock.release();
         		timer.cancel();
         	}
         };
         // With a 5000 ms delay the screen stays lit for about five seconds per push.
         timer.schedule(task, 5000);
      	  
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered: registrationId=" + registrationId);
		mPrefs = new Preferences(this);
		Log.i(TAG, "uniqueID() = " + mPrefs.uniqueID());
		
		// Register the device with the API
		ApiRequestTask mPlaygroundTask = new ApiRequestTask(this);
		mPlaygroundTask.setDelegate(this);
		// The service value "google" tells the backend this id came from GCM. The ADM service
		// sends "amazon" instead.
		mPlaygroundTask.execute(System.getProperty("api.base.url", "http://203.0.113.19")+"/web/api//register_for_notifications", "GET", "registration_id", registrationId, "service", "google", "guid", mPrefs.uniqueID(), "appid", getApplicationContext().getPackageName());
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered: registrationId=" + registrationId);
	}

	public void onApiRequestResult(ApiRequestTask aTask, String aJson)
	{
    	Log.d(TAG, "Returned RVS validation check [" + aJson + "]");
	}
	
	public void onApiErrorResult(ApiRequestTask aTask, String msg)
	{
    	Log.e(TAG, "Returned RVS validation check [" + msg + "]");
	}
	

}
