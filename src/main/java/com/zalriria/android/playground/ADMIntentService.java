package com.zalriria.android.playground;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.playrific.api.ApiRequestDelegate;
import android.playrific.api.ApiRequestTask;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.zalriria.android.launch.LauncherActivity;
import com.zalriria.android.preferences.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class ADMIntentService extends ADMMessageHandlerBase implements ApiRequestDelegate {

	private static final String TAG = "DEBUG: ADM::Service";

	public static Preferences mPrefs;
	
	public ADMIntentService() {
		super(ADMIntentService.class.getName());
	}

	// When your application receives an incoming message, onMessage is invoked.
	@SuppressLint("NewApi")
	@Override
	protected void onMessage(Intent rcdIntent) 
	{
		Log.i(TAG, "[Push Notification Received]");

        Bundle extras = rcdIntent.getExtras();
        String msg = extras.getString("message");
        String time = extras.getString("time");
        
    	Log.i(TAG, "Kindle Message: " + msg);
    	Log.i(TAG, "Kindle Time: " + time);
        
		// Create intent
    	Intent intent = new Intent(this, LauncherActivity.class);
    	intent.putExtra("message", msg);
    	
    	// Create pending intent to launch intent
    	PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

  		// Create the notification
  		Notification notification  = new Notification.Builder(this)
  			.setSmallIcon(this.getApplicationInfo().icon)
  			.setWhen(System.currentTimeMillis())
  			.setContentTitle(getString(this.getApplicationInfo().labelRes))
  			.setContentText(msg)
  			.setContentIntent(pIntent)
  			.getNotification();

  		notification.flags |= Notification.FLAG_AUTO_CANCEL;

  		// Get the notification manager and display the message
  		NotificationManager manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
  		manager.notify(this.getApplicationInfo().labelRes, notification);
  		
  		// Wake phone if sleeping
         PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
         PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
         mWakelock.acquire();

         // Release Wake Lock
         Timer timer = new Timer();
         TimerTask task = new TimerTask() {
         	public void run() {
         		mWakelock.release();
         		timer.cancel();
         	}
         };
         timer.schedule(task, 5000);

	}
	
	/**
     * Called when the device has been registered for receiving push 
     * messages over ADM.
     * 
     * @param registrationId The ADM-assigned registration Id for 
     *        the device, used to send targeted push messages to the
     *        device.
     */
    @Override
    protected void onRegistered(String registrationId) 
    {
    	Log.i(TAG, "Kindle onRegistered: registrationId=" + registrationId);
   	
		mPrefs = new Preferences(this);
		Log.i(TAG, "uniqueID() = " + mPrefs.uniqueID());
		
		// Register the device with the API
		ApiRequestTask mPlaygroundTask = new ApiRequestTask(this);
		mPlaygroundTask.setDelegate(this);
		mPlaygroundTask.execute(System.getProperty("api.base.url", "http://203.0.113.19")+"/web/api//register_for_notifications", "GET", "registration_id", registrationId, "service", "amazon", "guid", mPrefs.uniqueID(), "appid", getApplicationContext().getPackageName());    	
    }
    
    /**
     * Called when the registered device has been unregistered.
     * 
     * @param registrationId The ADM-assigned registration Id of
     *        the now unregistered application instance.     
     */
    @Override
    protected void onUnregistered(String registrationId) {
    }

    /**
     * Called when there is an error during the registration process.
     * 
     * @param errorId The error Id
     */
    @Override
    protected void onRegistrationError(String errorId){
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
