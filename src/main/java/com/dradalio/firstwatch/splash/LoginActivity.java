/*
 * Declares a screen on the shared base activity; its view lookup, setup and click handler are all
 * empty.
 */
package com.dradalio.firstwatch.splash;

import android.view.View;

import com.dradalio.firstwatch.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
