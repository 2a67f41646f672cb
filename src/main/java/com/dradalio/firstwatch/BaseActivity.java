package com.dradalio.firstwatch;

import android.app.Activity;

/**
 * Base of the app's screens: each one looks up its views in findViewById() and fills them in
 * initView().
 */
public abstract class BaseActivity extends Activity {

	/**
	 * A no-argument overload, separate from Activity.findViewById(int).
	 */
	protected abstract void findViewById();

	protected abstract void initView();
}
