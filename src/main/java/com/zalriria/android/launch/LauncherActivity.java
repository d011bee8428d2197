/*
 * Entry activity that starts HttpAnchor, resets several Preferences values and then runs a
 * preflight step. The preflight step records whether a Flash player is found and hands control to
 * the worker part of the app at its entry-screen state. onCreate must build mPrefs before
 * doPreflight runs, because doPreflight writes through it. The lifecycle overrides only log and
 * then call the superclass.
 */
package com.zalriria.android.launch;

import android.os.Bundle;
import android.zalriria.FlashPlayerFinder;
import android.zalriria.HttpAnchor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.zalriria.android.initialization.NetworkDetector;
import com.zalriria.android.initialization.WorkerActivityLauncher;
import com.zalriria.android.preferences.Preferences;

import org.apache.commons.lang.ClassUtils;

public class LauncherActivity extends FragmentActivity {
    public Preferences mPrefs;
    public View mView;

    public HttpAnchor mHttpAnchor;

    /**
     * Gates only the onCreate debug logs; the lifecycle overrides log at info level regardless.
     */
    private static boolean			DEBUG = false;
    /**
     * Uses getClass(), so a subclass logs under its own short class name.
     */
    private final String			TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HttpAnchor.start(); // *** (this calls a static method in the HttpAnchor class)

        // *** Set up the preferences state machine

        this.mPrefs = new Preferences(LauncherActivity.this);

        // Resets the running flag and playground state on every creation, unlike the server
        // session state noted below.
        this.mPrefs.appIsRunning(false);
        this.mPrefs.playgroundState("stateUninitialized");

        this.mPrefs.clearGenericUser();

        if (DEBUG) Log.d(TAG, "---> onCreate AppRunning ["+this.mPrefs.appIsRunning()+"]    Playground State ["+this.mPrefs.playgroundState()+"]");

        // *** NOTE -- the ServerSessionState is NOT cleared here

        if (DEBUG) Log.d(TAG, "--->      Login Token is ["+(this.mPrefs.loginToken() != null ? "<set>" : "<none>")+"] ServerSessionState ["+this.mPrefs.serverSessionState()+"]");

        // Runs only after mPrefs is assigned above.
        this.doPreflight();
    }

    /**
     * Clears the generic user again, so this step does not rely on onCreate having done it.
     */
    public void doPreflight() {
        // *** Clear out generic user if it exists

        this.mPrefs.clearGenericUser();

        // *** Check to make sure Flash is installed

        FlashPlayerFinder fpf = new FlashPlayerFinder(this);

        // *** Check for network connectivity

        new NetworkDetector(this);

        // The Flash check result is stored in preferences before the worker launch below.
        boolean hasFlash = fpf.isFlashInstalled();
        this.mPrefs.hasFlashPlayer(hasFlash);
        this.mPrefs.setEntryPoint(false);

        // *** KICK OFF THE WORKER PORTION OF THE APP

        WorkerActivityLauncher launcher = new WorkerActivityLauncher(this);
        // Always resumes at the entry-screen state.
        launcher.resumeWorkerActivity(WorkerActivityLauncher.APP_STATE_ENTRY_SCREEN);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, " *** onPause    isFinishing() [" + isFinishing() + "]");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, " *** onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, " *** onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, " *** onDestroy");
        super.onDestroy();
    }
}
