package com.zalriria.android.youtube;

import android.app.Activity;

/**
 * A bare screen: WorkerActivityLauncher launches it by name and BackButton takes it as a context.
 */
public class YouTubeActivity extends Activity {
}
