/*
 * Stand-in for the Amazon Device Messaging library (push SDK), which no registry serves.
 * It holds only the members the app's ADMReceiver uses.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes every intent it receives on to the handler service given to its constructor.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		mHandlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClass(context, mHandlerClass);
		context.startService(service);
	}
}
