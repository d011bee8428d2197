/*
 * Builds a home-screen shortcut request whose launch intent targets LauncherActivity in
 * com.zalriria.android. The request is returned to the caller, and all the work happens in
 * onCreate before finish().
 */
package com.zalriria.android.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.zalriria.android.R;

import org.apache.commons.lang.ClassUtils;

/**
 * Builds an install-shortcut intent, returns it as this activity's result and finishes.
 */
public class ShortcutCreatorActivity extends Activity {
    public Intent shortcutIntent;
    public Intent addIntent;

    private final String	TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());
    /**
     * Stays null if createPackageContext fails, and is still passed to fromContext below.
     */
    Context newAppContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Setting up shortcut");

        // A failed lookup is only logged and printed; onCreate carries on.
        try {
            newAppContext = createPackageContext("com.zalriria.android",  Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            Log.d(TAG, "Context not found . . . ["+e.getMessage()+"]");
            e.printStackTrace();
        }

        this.shortcutIntent = new Intent(Intent.ACTION_MAIN);

        this.addIntent = new Intent();

        // Explicit target: LauncherActivity inside com.zalriria.android.
        this.shortcutIntent.setClassName("com.zalriria.android", LauncherActivity.class.getName());

        // NEW_TASK lets the shortcut start the activity from outside an existing task; CLEAR_TOP
        // reuses an existing LauncherActivity by clearing activities above it.
        this.shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, this.shortcutIntent);
        this.addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcutName));

        // The icon is resolved against the package of newAppContext, using this build's drawable
        // id.
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(newAppContext, R.drawable.launcher_icon_72x72);

        this.addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        this.addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // Returns the request to the activity that started this one for a result, then closes
        // immediately.
        setResult(RESULT_OK, this.addIntent);
        finish();
    }
}
