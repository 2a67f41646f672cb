package com.dradalio.firstwatch;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the open screens so that the app can close all of them at once.
 */
public class AppManager {
	/**
	 * Created on first use and kept for the life of the process.
	 */
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// An activity added twice is kept once, so AppExit finishes it only once.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** Finishes every added screen. */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after finishing, so a later AppExit has nothing left to finish.
		activityStack.clear();
	}
}
