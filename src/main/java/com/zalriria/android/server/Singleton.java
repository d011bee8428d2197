package com.zalriria.android.server;

import android.content.Context;

/**
 * The server session shared by the screens; it holds the screen that currently receives its
 * reports.
 */
public class Singleton {
	ServerSessionSingletonDelegate mDelegate = null;

	public Singleton(Context aContext) {
	}

	/** Makes aDelegate the receiver of this session's reports. */
	public void delegate(ServerSessionSingletonDelegate aDelegate) {
		mDelegate = aDelegate;
	}
}
