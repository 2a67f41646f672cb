/*
 * Reads the default display's height in pixels from the given activity each time it is asked.
 */
package com.dradalio.firstwatch.widgettimes;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
