/*
 * Turns an application state number into a launch of one activity inside this app, or into
 * finishing the current activity. The setters store the account, URL, auto-lock and photo-bucket
 * values in fields, and resumeWorkerActivity reads them while building extras, so they must be set
 * before it is called for the states that use them. For each state, the switch picks a package
 * prefix, a class name, an extras bitmask, launch flags and a request code. The shared launch
 * section then turns each set bit into one intent extra and starts the activity, either plainly or
 * for a result. The context given to the constructor must be an Activity, because both launch and
 * finish cast it.
 */
package com.zalriria.android.initialization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalriria.android.R;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.common.photo.PhotoBucketFetchDelegate;

/**
 * Helper class to resume the application from any state and launch the correct activity.
 */
public class WorkerActivityLauncher {

    /**
     * Holds the last state passed to resumeWorkerActivity and stays at APP_STATE_UNINITIALIZED
     * (-1) until the first call.
     */
    private int appRunningState = -1;
    /**
     * State codes are not contiguous. A code with no case in the switch, such as -1, 17 or 18,
     * leaves activityName null, so resumeWorkerActivity finishes the current activity instead of
     * launching one.
     */
    public static final int APP_STATE_UNINITIALIZED = -1;
    public static final int APP_STATE_NEW_PLAYGROUND = 0;
    public static final int APP_STATE_LEAVE_IT_ALONE = 2;
    public static final int APP_STATE_EXIT_NOW_PLEASE = 3;
    public static final int APP_STATE_NEW_SERVER_SESSION = 7;
    public static final int APP_STATE_ENTRY_SCREEN = 8;

    public static final int APP_STATE_CHILD_CHOOSER = 9;
    public static final int APP_STATE_DELETE_ALL_TEST_ACCOUNTS = 10;
    public static final int APP_STATE_DELETE_TEST_ACCOUNT = 11;
    public static final int APP_STATE_SYNC_ACCOUNT = 12;
    public static final int APP_STATE_RESTART_LOGIN = 13;
    public static final int APP_STATE_LOGIN_GENERIC = 14;
    public static final int APP_STATE_AUTOREGISTER = 15;
    public static final int APP_STATE_OPTIONS_MENU = 16;

    public static final int APP_STATE_OPTIONS_CHILDREN = 17;
    public static final int APP_STATE_OPTIONS_SETTINGS_MENU = 18;
    public static final int APP_STATE_OPTIONS_APPLICATIONS = 19;

    public static final int APP_STATE_LOGIN = 20;
    public static final int APP_STATE_REGISTRATION = 21;
    public static final int APP_STATE_LAUNCH_WEBSITE = 30;
    public static final int APP_STATE_LAUNCH_VIMEO = 31;
    public static final int APP_STATE_LAUNCH_YOUTUBE = 32;
    public static final int APP_STATE_LAUNCH_GALLERY = 33;
    public static final int APP_STATE_PHOTO_FEED = 34;

    public static final int APP_STATE_TEST_HARNESS = 100;

    /**
     * Both fields are reset at the start of every resumeWorkerActivity call and set only by the
     * chosen case. resultCode becomes the request code handed to startActivityForResult.
     */
    private boolean startForResult = false;
    private int resultCode = 0;

    /**
     * These are request codes for startActivityForResult. The options menu and the applications
     * screen both use RESULT_CODE_SETTINGS (103), so a result handler cannot tell them apart by
     * code alone.
     */
    public static final int RESULT_CODE_OK                 = 0;
    public static final int RESULT_CODE_CANNOT_CONNECT     = -2;
    public static final int RESULT_CODE_APPLICATION        = 100;
    public static final int RESULT_CODE_LOGIN              = 101;
    public static final int RESULT_CODE_SYNC_ACCOUNT       = 102;
    public static final int RESULT_CODE_SETTINGS           = 103;
    public static final int RESULT_CODE_WEBSITE            = 104;
    public static final int RESULT_CODE_VIMEO              = 105;
    public static final int RESULT_CODE_YOUTUBE            = 106;
    public static final int RESULT_CODE_GALLERY            = 107;
    public static final int RESULT_CODE_PHOTO_FEED         = 108;

    /**
     * These are sent as the "email" and "password" extras only when the delete-one-account bit is
     * set. If a setter was never called, the extra is put with a null value.
     */
    private String account_to_delete    = null;
    private String account_to_delete_pw = null;

    /**
     * Read by the delete, sync, photo feed and login cases to decide whether autoStart and
     * stop-before/after bits are added. It defaults to true.
     */
    private boolean auto_lock_enabled = true;

    // Bucket id passed along with the photo feed command.
    private int photo_bucket_id = -1;

    private PhotoBucketFetchDelegate mPhotoFetchDelegate = null;

    private Context mContext;
    private Preferences mPref;
    private static final String TAG = "DEBUG -WkrActivityLnchr";

    /**
     * These are bits of extras_bm. Each is tested on its own in the launch section and maps to one
     * named extra. For example, CHILD_CHOOSER sets 0x2|0x4 = 0x6, which yields gotoChildChooserKey
     * and lockingInitializedKey.
     */
    public static final int EXTRAS_LOCKING_INITIALIZED =   0x4;
    public static final int EXTRAS_INCLUDE_GENERICS    =   0x8;

    public static final int EXTRAS_PASSWORD_INCORRECT  =  0x10;
    public static final int EXTRAS_EXIT_BUTTON_LENGTH  =  0x20;

    public static final int EXTRAS_LOGIN_WITH_USERNAME =  0x40;
    public static final int EXTRAS_INCLUDE_ADMIN_LOGIN = 0x0080;
    public static final int EXTRAS_AUTO_LOCK           = 0x0001;
    public static final int EXTRAS_GOTO_CHILD_CHOOSER  = 0x0002;
    /**
     * EXTRAS_MASK (0x0FFF) covers bits up to 0x0800. The sync (0x1000), target URL (0x2000) and
     * photo feed (0x4000) bits lie outside it.
     */
    public static final int EXTRAS_MASK = 0x0FFF;

    public static final int EXTRAS_INCLUDE_TARGET_URL  = 0x2000;
    public static final int EXTRAS_STOP_BEFORE_MEDIA_FEED = 0x0100;
    public static final int EXTRAS_STOP_AFTER_MEDIA_FEED  = 0x0200;

    public static final int EXTRAS_INCLUDE_DELETE_ALL_TEST_ACCOUNTS_CMD = 0x0400;
    public static final int EXTRAS_INCLUDE_DELETE_TEST_ACCOUNT_CMD      = 0x0800;
    public static final int EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD             = 0x1000;
    public static final int EXTRAS_INCLUDE_PHOTO_FEED_CMD               = 0x4000;
    /**
     * 0x6000 equals EXTRAS_INCLUDE_TARGET_URL | EXTRAS_INCLUDE_PHOTO_FEED_CMD (0x2000 | 0x4000),
     * so a test against it matches either bit.
     */
    public static final int EXTRAS_INCLUDE_PREFS                        = 0x6000;

    /**
     * Sent as the "URL" extra for the website, Vimeo and YouTube states. It is null unless
     * setTargetUrl was called.
     */
    private String target_url = null;

    /**
     * The context is kept for string resources, for the package name and for the casts to Activity
     * at launch or finish. Preferences is built from the same context.
     */
    public WorkerActivityLauncher(Context aContext) {
        mContext = aContext;
        mPref    = new Preferences(aContext);
    }

    /**
     * Returns the state most recently passed to resumeWorkerActivity, including states that ended
     * by finishing the activity.
     */
    public int getAppRunningState() { return this.appRunningState;}

    public void setAccountToDelete(String acct)   { account_to_delete = acct; }
    public void setAccountToDeletePw(String pw)   { account_to_delete_pw = pw; }
    public void setAutoLock(boolean val)          { auto_lock_enabled = val;}
    public void setTargetUrl(String url)          { target_url = url; }
    public void setPhotoFetchDelegate(PhotoBucketFetchDelegate aDelegate) { mPhotoFetchDelegate = aDelegate; }

    /**
     * The bucket id travels as a decimal string under fetchPhotoFeedId, so an id never set arrives
     * as "-1".
     */
    public void setPhotoFetchId(int which) { photo_bucket_id = which; }

    /**
     * Only logs. No result handling happens here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG,"Returned from search");
    }

    /**
     * A class name is built as prefix + "." + activityName, for example
     * com.zalriria.android.server.ServerSessionActivity.
     */
    private static final String BASE                 = "com.zalriria.android";
    /**
     * Each prefix is joined with "." and a class name, and the result is resolved inside the
     * calling app's own package through ComponentName.
     */
    private static final String PLAY                 = "com.zalriria.android.playground";
    private static final String REGISTRATION         = "com.zalriria.android.registration";
    private static final String LOGIN                = "com.zalriria.android.login";
    private static final String SETTINGS             = "com.zalriria.android.settings";
    private static final String SERVER               = "com.zalriria.android.server";
    private static final String WEB                  = "com.zalriria.android.web";
    private static final String VIMEO                = "com.zalriria.android.vimeo";
    private static final String YOUTUBE              = "com.zalriria.android.youtube";
    private static final String GALLERY              = "com.zalriria.android.gallery";
    private static final String TEST_HARNESS         = "com.zalriria.android.testharness";
    private static final String ACCELEROMETER        = "com.zalriria.android.accelerometer";

    private static final boolean ENABLE              = true;

    /**
     * Resume a worker activities based on the current application running state.
     *
     * @param appRunningState - (int) value specifying the app state to recreate, and therefore which activity to (re)launch
     */
    public void resumeWorkerActivity(int appRunningState) {

        // Stored first, so getAppRunningState reflects this call whichever branch follows.
        this.appRunningState  = appRunningState;
        // A state that sets neither starts its activity plainly, whatever an earlier state set.
        startForResult        = false;
        resultCode            = 0;

        // BASE stays in place for APP_STATE_AUTOREGISTER. Unmatched states also keep it, but they
        // never launch anything.
        String pkgName        = BASE;
        String activityName   = null;

        // When extras_bm stays 0, no extras are added and the intent carries only ACTION_MAIN and
        // the component.
        int    extras_bm      = 0; //0x0001 = autoStart flag
        // When launch_flags is 0, setFlags is skipped and the intent keeps its default flags.
        int    launch_flags   = 0; // no setFlags on intent default.

        Log.d(TAG,"ResumeWorkerActivity [" + appRunningState + "]");

        // The component set later makes the intent explicit, so ACTION_MAIN does not choose the
        // target.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);

        switch (appRunningState) {
            case APP_STATE_NEW_PLAYGROUND:
                pkgName          = PLAY;
                activityName     = "PlaygroundActivity";

                extras_bm  = EXTRAS_AUTO_LOCK;
                // NEW_TASK together with CLEAR_TASK empties the existing task, so the playground
                // becomes its only activity. The AUTO_LOCK bit adds autoStart="true".
                launch_flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                break;

            case APP_STATE_LEAVE_IT_ALONE:

                pkgName        = PLAY;
                activityName   = "PlaygroundActivity";
                extras_bm      = EXTRAS_AUTO_LOCK;
                // Targets the same activity as a new playground but adds NO_HISTORY, so the
                // playground is not kept in the back stack once the user leaves it.
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;

                //-- Go back without changing anything possible
                break;

            case APP_STATE_EXIT_NOW_PLEASE:
                // A null name sends control to the else branch of the launch section, which marks
                // the app as not running and finishes the current activity.
                activityName = null;

                //-- just exit the application: no activity is launched, the current one is finished.
                break;

            case APP_STATE_NEW_SERVER_SESSION:
                //-- go fetch the playground from the server.
                pkgName      = SERVER;
                activityName = "ServerSessionActivity";
                extras_bm    = EXTRAS_AUTO_LOCK;

                // CLEAR_TOP removes any activities above an existing server session instance, and
                // NO_HISTORY drops the session from the stack once it is left.
                launch_flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;

            case APP_STATE_ENTRY_SCREEN:
                //-- On startup, show the login screen.
                //-- do NOT set an extra value and do NOT force autolock on.
                Log.d(TAG, "APP_STATE_ENTRY_SCREEN");
                // Login is started for a result with request code 101, with no extras and no
                // launch flags.
                startForResult    = true;
                resultCode        = RESULT_CODE_LOGIN;
                pkgName           = LOGIN;
                activityName      = "LoginActivity"; //-- the activity we want is in this package.
                break;

            case APP_STATE_CHILD_CHOOSER:
                pkgName           = SERVER;
                activityName      = "ServerSessionActivity";
                // No launch flags are set, so the server session starts plainly on top of the
                // current stack.
                extras_bm         = EXTRAS_GOTO_CHILD_CHOOSER | EXTRAS_LOCKING_INITIALIZED;
                break;

            case APP_STATE_DELETE_ALL_TEST_ACCOUNTS:

                pkgName               = SERVER;
                activityName          = "ServerSessionActivity";
                // The admin-login bit adds credentials from string resources. With auto-lock on,
                // the mask is 0x0400|0x0080|0x0001|0x0100 = 0x0581.
                extras_bm             = EXTRAS_INCLUDE_DELETE_ALL_TEST_ACCOUNTS_CMD | EXTRAS_INCLUDE_ADMIN_LOGIN;
                if (auto_lock_enabled) {
                    extras_bm        |= EXTRAS_AUTO_LOCK | EXTRAS_STOP_BEFORE_MEDIA_FEED;
                }
                launch_flags          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;

            case APP_STATE_DELETE_TEST_ACCOUNT:

                pkgName               = SERVER;
                activityName          = "ServerSessionActivity";
                // Sends account_to_delete and account_to_delete_pw, so both setters must run
                // before this state is requested.
                extras_bm             = EXTRAS_INCLUDE_DELETE_TEST_ACCOUNT_CMD;
                if (auto_lock_enabled) {
                    extras_bm        |= EXTRAS_AUTO_LOCK | EXTRAS_STOP_BEFORE_MEDIA_FEED;
                }
                launch_flags          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;

            case APP_STATE_SYNC_ACCOUNT:
                pkgName               = SERVER;
                activityName          = "ServerSessionActivity";
                extras_bm             = EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD;
                startForResult        = true;
                // Sync runs for a result with request code 102, and stopBeforeMediaFeed is added
                // only when auto-lock is enabled.
                resultCode            = RESULT_CODE_SYNC_ACCOUNT;
                if (auto_lock_enabled) {
                    extras_bm        |= EXTRAS_AUTO_LOCK | EXTRAS_STOP_BEFORE_MEDIA_FEED;
                }
                launch_flags          = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;

            case APP_STATE_RESTART_LOGIN:
                Log.d(TAG, "APP_STATE_RESTART_LOGIN");
                pkgName           = LOGIN;
                startForResult    = true;
                resultCode        =  RESULT_CODE_LOGIN;
                activityName      = "LoginActivity"; //-- the activity we want is in this package.
                // Same login target and request code as the entry screen, but with
                // NO_HISTORY|CLEAR_TOP and still no extras.
                launch_flags      = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;

            case APP_STATE_LOGIN_GENERIC:
                Log.d(TAG, "APP_STATE_LOGIN_GENERIC");
                pkgName           = SERVER;
                startForResult    = true;
                resultCode        = RESULT_CODE_LOGIN;
                activityName      = "ServerSessionActivity"; //-- the activity we want is in this package.

                // The autoStart extra comes from the EXTRAS_AUTO_LOCK bit. The activity is started
                // for a result with no launch flags.
                extras_bm         =  EXTRAS_INCLUDE_GENERICS | EXTRAS_AUTO_LOCK;

                break;

            // pkgName stays BASE, so the component resolves to
            // com.zalriria.android.RegistrationAutoActivity.
            case APP_STATE_AUTOREGISTER:
                // No extras and no flags are set, so this is a plain startActivity.
                activityName = "RegistrationAutoActivity";
                break;

            case APP_STATE_OPTIONS_MENU:

                // Both settings screens return under request code 103.
                startForResult = true;
                resultCode     = RESULT_CODE_SETTINGS;
                pkgName        =  SETTINGS;
                activityName   = "SettingsActivity";
                break;

            case APP_STATE_OPTIONS_APPLICATIONS:
                startForResult = true;
                resultCode     = RESULT_CODE_SETTINGS;

                pkgName        =  SETTINGS;
                activityName   = "SettingsApplicationsActivity";
                break;

            case APP_STATE_LOGIN:

                pkgName        =  SERVER;
                startForResult = true;
                resultCode     = RESULT_CODE_LOGIN;
                // autoStart and loginWithUsernameKey are sent either way. Only when auto-lock is
                // off is stopBeforeMediaFeed added: off gives 0x0141, on gives 0x0041.
                if (!auto_lock_enabled) {
                    extras_bm  = EXTRAS_STOP_BEFORE_MEDIA_FEED | EXTRAS_LOGIN_WITH_USERNAME | EXTRAS_AUTO_LOCK;
                } else {
                    extras_bm  = EXTRAS_LOGIN_WITH_USERNAME | EXTRAS_AUTO_LOCK;
                }
                activityName   = "ServerSessionActivity";
                // NEW_TASK|CLEAR_TASK empties the current task before the server session starts.
                launch_flags   = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                break;

            case APP_STATE_REGISTRATION:
                pkgName        = REGISTRATION;
                // Registration starts plainly, with only the autoStart extra.
                extras_bm      = EXTRAS_AUTO_LOCK;
                activityName   = "RegistrationActivity";
                break;

            case APP_STATE_LAUNCH_WEBSITE:
                startForResult = true;
                resultCode     = RESULT_CODE_WEBSITE;
                pkgName        = WEB;
                // The URL extra carries target_url. NO_HISTORY keeps the page out of the back
                // stack, and the result returns under request code 104. Vimeo (105) and YouTube
                // (106) follow the same pattern.
                extras_bm      = EXTRAS_INCLUDE_TARGET_URL;
                activityName   = "WebActivity";
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY;
                break;

            case APP_STATE_LAUNCH_VIMEO:
                startForResult = true;
                resultCode     = RESULT_CODE_VIMEO;
                pkgName        = VIMEO;
                extras_bm      = EXTRAS_INCLUDE_TARGET_URL;
                activityName   = "VimeoActivity";
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY;
                break;

            case APP_STATE_LAUNCH_YOUTUBE:
                startForResult = true;
                resultCode     = RESULT_CODE_YOUTUBE;
                pkgName        = YOUTUBE;
                extras_bm      = EXTRAS_INCLUDE_TARGET_URL;
                activityName   = "YouTubeActivity";
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY;
                break;

            case APP_STATE_LAUNCH_GALLERY:
                startForResult = true;
                resultCode     = RESULT_CODE_GALLERY;
                // The photo-feed bit yields fetchPhotoFeed="true" plus the bucket id as a string.
                // The result returns under request code 107.
                extras_bm      = EXTRAS_INCLUDE_PHOTO_FEED_CMD;
                pkgName        = GALLERY;
                activityName   = "GalleryActivity";
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY;
                break;

            case APP_STATE_PHOTO_FEED:
                startForResult = true;
                resultCode     = RESULT_CODE_PHOTO_FEED;
                pkgName        = SERVER;
                activityName   = "ServerSessionActivity";
                extras_bm      = EXTRAS_INCLUDE_PHOTO_FEED_CMD;
                if (auto_lock_enabled) {
                    // With auto-lock on, the mask is 0x4000|0x0001|0x0200 = 0x4201. The result
                    // returns under request code 108.
                    extras_bm |= EXTRAS_AUTO_LOCK | EXTRAS_STOP_AFTER_MEDIA_FEED;
                }
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;

            case APP_STATE_TEST_HARNESS:

                // Started plainly, with no extras, but with NO_HISTORY|CLEAR_TOP.
                pkgName        = TEST_HARNESS;
                activityName   = "TestHarnessActivity";
                launch_flags   = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                break;
        }

        //----------- launch section. Note: this part is common to all launches.
        if (activityName != null && activityName.length() > 0) {

            // The activityName check already excludes both null and empty names.
            Log.d(TAG,"Launching [" + activityName + "] appIsRunning [" + mPref.appIsRunning() + "]");

            if (launch_flags != 0) {
                // setFlags replaces the intent's flags rather than adding to them.
                launchIntent.setFlags(launch_flags);
            }

            if ((extras_bm & EXTRAS_INCLUDE_ADMIN_LOGIN) != 0) {
                // The admin credentials are read from string resources on each launch that sets
                // this bit.
                launchIntent.putExtra("adminUsername", mContext.getString(R.string.admin_username));
                launchIntent.putExtra("adminPassword", mContext.getString(R.string.admin_password));
            }

            if ((extras_bm & EXTRAS_INCLUDE_DELETE_ALL_TEST_ACCOUNTS_CMD) != 0) {
                // Command extras are the string "true", not booleans.
                launchIntent.putExtra("deleteAllTestAccounts", "true");
            }
            if ((extras_bm & EXTRAS_INCLUDE_DELETE_TEST_ACCOUNT_CMD) != 0) {
                Log.v(TAG,"Setting up for account deletion");
                launchIntent.putExtra("email",         account_to_delete);
                launchIntent.putExtra("password",      account_to_delete_pw);
                launchIntent.putExtra("deleteAccount", "true");
            }

            if ((extras_bm & EXTRAS_INCLUDE_SYNC_ACCOUNT_CMD) != 0) {
                launchIntent.putExtra("syncAccount", "true");
            }

            // This is set by the delete, sync and login cases when their auto-lock conditions
            // hold.
            if ((extras_bm & EXTRAS_STOP_BEFORE_MEDIA_FEED) != 0) {
                launchIntent.putExtra("stopBeforeMediaFeed", "true");
            }

            if ((extras_bm & EXTRAS_AUTO_LOCK) != 0) {
                // Boolean.TRUE.toString() yields "true", so this and the other flag extras are
                // strings, and receivers must read them as strings.
                launchIntent.putExtra("autoStart", Boolean.TRUE.toString());
            }

            if ((extras_bm & EXTRAS_GOTO_CHILD_CHOOSER) != 0) {
                launchIntent.putExtra("gotoChildChooserKey", Boolean.TRUE.toString());
            }

            if ((extras_bm & EXTRAS_LOCKING_INITIALIZED) != 0) {
                launchIntent.putExtra("lockingInitializedKey", Boolean.TRUE.toString());
            }

            if ((extras_bm & EXTRAS_LOGIN_WITH_USERNAME) != 0) {
                launchIntent.putExtra("loginWithUsernameKey", Boolean.TRUE.toString());
            }

            if ((extras_bm & EXTRAS_PASSWORD_INCORRECT) != 0) {
                launchIntent.putExtra("keyEntryToastMsg", mContext.getString(R.string._error_phrase_200));
            }

            // Both this check and the one above write keyEntryToastMsg. If both bits are set, this
            // later message replaces the earlier one.
            if ((extras_bm & EXTRAS_EXIT_BUTTON_LENGTH) != 0) {
                launchIntent.putExtra("keyEntryToastMsg", mContext.getString(R.string._error_phrase_302));
            }


            if ((extras_bm & EXTRAS_INCLUDE_PHOTO_FEED_CMD) != 0) {
                launchIntent.putExtra("fetchPhotoFeed", Boolean.TRUE.toString());
                // The id is converted with Integer.valueOf(...).toString(), giving for example "3"
                // or "-1".
                launchIntent.putExtra("fetchPhotoFeedId", Integer.valueOf(photo_bucket_id).toString());
            }


            if ((extras_bm & EXTRAS_INCLUDE_TARGET_URL) != 0) {
                launchIntent.putExtra("URL", target_url);
            }

            Log.d(TAG,"  Launching ==> [" + mContext.getPackageName() + "]  [" + pkgName + "." + activityName + "] [" + launchIntent + "]");
            // The target is the app's package name plus the full class name, for example SERVER +
            // ".ServerSessionActivity".
            launchIntent.setComponent(new ComponentName(mContext.getPackageName(), pkgName + "." + activityName));

            // Both branches cast mContext to Activity, so a non-Activity context fails here.
            // resultCode is the request code chosen by the switch.
            if (startForResult) {
                Log.d(TAG,"Launching for result");
                ((Activity) mContext).startActivityForResult(launchIntent, resultCode);
            } else {
                ((Activity) mContext).startActivity(launchIntent);
            }

        } else {
            // The running preference is cleared before the current activity is finished.
            mPref.appIsRunning(false);
            if (mContext != null) {
                ((Activity)mContext).finish();
            }
        }
    }
}
