/*
 * Application object: on process start it records itself as the shared instance and starts
 * MessageService. It keeps the Intent it used, so other code can refer to that running service by
 * it.
 */
package com.dradalio.firstwatch;

import android.app.Application;
import android.content.Intent;

import com.dradalio.firstwatch.fragment.MessageService;

/**
 * Application object; starts the background MessageService.
 */
public class EXXApplication extends Application {
	private static EXXApplication instance;
	private Intent msgService;

	public static EXXApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		msgService = new Intent(this, MessageService.class);
		startService(msgService);
	}

	public Intent getMsgService() {
		return msgService;
	}
}
