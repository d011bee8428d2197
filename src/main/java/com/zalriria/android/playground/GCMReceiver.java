/*
 * Sends GCM broadcasts to GCMIntentService, named by its full class name.
 */
package com.zalriria.android.playground;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.zalriria.android.playground.GCMIntentService";
    }
}
