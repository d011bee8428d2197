package com.zalriria.android.video;

import android.app.Activity;

/**
 * A bare screen: WorkerActivityLauncher launches it by name and BackButton takes it as a context.
 */
public class VideoActivity extends Activity {
}
