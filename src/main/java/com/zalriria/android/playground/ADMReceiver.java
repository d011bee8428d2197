package com.zalriria.android.playground;

import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMReceiver extends ADMMessageReceiver {

	public ADMReceiver() {
		// Registers the class to be used to process any incoming push messages.
        super(ADMIntentService.class);
	}

}
