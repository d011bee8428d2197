package com.zalriria.android.gallery;

import android.app.Activity;

/**
 * A bare screen: WorkerActivityLauncher launches it by name and BackButton takes it as a context.
 */
public class GalleryActivity extends Activity {
}
