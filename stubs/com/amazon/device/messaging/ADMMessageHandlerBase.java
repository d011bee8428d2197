/*
 * Stand-in for the Amazon Device Messaging library (push SDK), which no registry serves.
 * It holds only the members the app's ADMIntentService uses and overrides.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Hands each intent that ADMMessageReceiver passes on to one callback: a message intent to
 * onMessage, a registration intent to onRegistered, or to onRegistrationError when it carries an
 * error, or to onUnregistered when it reports an unregistration.
 */
public abstract class ADMMessageHandlerBase extends IntentService {
	public static final String INTENT_MESSAGE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String INTENT_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	protected ADMMessageHandlerBase(String className) {
		super(className);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (INTENT_MESSAGE.equals(action)) {
			onMessage(intent);
		} else if (INTENT_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			if (error != null) {
				onRegistrationError(error);
			} else if (unregistered != null) {
				onUnregistered(unregistered);
			} else {
				onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
			}
		}
	}
}
