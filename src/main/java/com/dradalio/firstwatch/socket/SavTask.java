/*
 * Runs the ShakeAndVibrate loop on a background thread and, once the loop returns, stops the
 * owning service from the main thread.
 */
package com.dradalio.firstwatch.socket;

import android.app.Service;
import android.os.AsyncTask;

public class SavTask extends AsyncTask<Void, Void, Void> {

	private final ShakeAndVibrate sav;
	private final Service svc;

	public SavTask(Service svc, ShakeAndVibrate sav) {
		this.svc = svc;
		this.sav = sav;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		//在后台线程运行监听循环
		sav.loop();
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		svc.stopSelf();
	}
	
	
}
