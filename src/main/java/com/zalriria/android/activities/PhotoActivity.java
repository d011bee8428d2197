package com.zalriria.android.activities;

import android.app.Activity;

/**
 * A bare screen: WorkerActivityLauncher launches it by name and BackButton takes it as a context.
 */
public class PhotoActivity extends Activity {
}
