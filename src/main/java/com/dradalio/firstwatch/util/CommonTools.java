package com.dradalio.firstwatch.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dradalio.firstwatch.manager.DialogManager;

public class CommonTools {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the loading dialog; the title is not shown. */
	public static void showProgressDialog(Context context, String title, String msg) {
		// Replaces any loading dialog already showing.
		DialogManager.getInstance().createLoadingDialog(context, msg).show();
	}

	/** Closes the loading dialog on the main thread; the socket thread calls it too. */
	public static void dismissProgressDialog() {
		// Posted even when already on the main thread, so the dialog closes only after the current
		// message runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DialogManager.getInstance().cancelDialog();
			}
		});
	}
}
