/*
 * Forwards every broadcast it receives, with its context and intent, unchanged to
 * SocketUtils.onReceive.
 */
package com.dradalio.firstwatch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradalio.firstwatch.socket.SocketUtils;

public class SavReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SocketUtils.onReceive(context, intent);
	}

}
