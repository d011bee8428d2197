package android.zalriria;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalriria.android.R;
import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.preferences.Preferences;

/**
 * This class is used to exit the application..
 */
public class ExitApp {
	private static final String TAG = "DEBUG -- ExitApp";
	static Context mContext;
	
	// Should the Application or any Activity on this task be Finishing?
	static public boolean exitingNow;
	static public int resumeWorkerState;
	
	
	/**
	 * CONSTRUCTOR
	 */
	public ExitApp( Context aContext ) {
		// Every instance overwrites the shared static fields, so the newest ExitApp decides which
		// Context now() uses and resets both flags.
		mContext = aContext;
		exitingNow = false;
		resumeWorkerState = -1;
	}
	
	
	/**
	 * is called from other Activities to see if we are running the ExitApp() 
	 * as a result of the User clicking "Exit Application"
	 */
	public boolean getExitNowFlag() {
		return exitingNow;
	}

	public int getResumeWorkerState() {
		return resumeWorkerState;
	}
	
	/**
	 * Finish the current Activity and exit the Application
	 */
	static public void now() {
		// A constructor must have run first with an Activity; a null or non-Activity context fails
		// with an exception here or at the casts below.
		Log.d(TAG, "---> exiting application [" + mContext.getPackageName() + "]");
		ExitApp.exitingNow=true;
		Toast.makeText(mContext, R.string._exit_message, Toast.LENGTH_SHORT).show();
		ExitApp.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_EXIT_NOW_PLEASE);
		Log.d(TAG, "Exiting Application [" + ((Activity) mContext).getLocalClassName() + "]");

		// clear out the user specific items..
		Preferences mPrefs = new Preferences(mContext);
		mPrefs.clearGenericUser(); // Clear out the GAME and DEVICE user info
		
		// set this DEFAULT preference to "is not running"
		mPrefs.appIsRunning(false);

		// HAS TO GO LAST!!!
		((Activity) mContext).finish();
	}
	
	static public void resumeWorkerActivity(int appRunningState ) {
		Log.d(TAG, "ResumeWorkerActivity [" + appRunningState + "]");
		// The state is stored before the launcher runs, so getResumeWorkerState() reports the
		// latest requested value.
		ExitApp.resumeWorkerState = appRunningState;
		WorkerActivityLauncher cal = new WorkerActivityLauncher(mContext);
		cal.resumeWorkerActivity(appRunningState);
	}
	

}
