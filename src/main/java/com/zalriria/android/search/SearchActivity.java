package com.zalriria.android.search;

import android.app.Activity;

/**
 * A bare screen: WorkerActivityLauncher launches it by name and BackButton takes it as a context.
 */
public class SearchActivity extends Activity {
}
