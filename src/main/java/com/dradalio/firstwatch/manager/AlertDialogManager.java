/*
 * Builds a dialog from layout_alert_dialog with a message and two labelled buttons whose listeners
 * the caller supplies. It remembers the latest dialog, so cancelAlertDialog can dismiss it; the
 * caller shows the dialog that is returned.
 */
package com.dradalio.firstwatch.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.firstwatch.R;

/**
 * A two-button question dialog, built like UpdateAlertDialog.
 */
public class AlertDialogManager {
	private static AlertDialogManager instance;
	/**
	 * Holds the most recently created dialog; cancelAlertDialog acts on this one alone.
	 */
	private Dialog alertDialog;

	public static AlertDialogManager getInstance() {
		if (instance == null) {
			instance = new AlertDialogManager();
		}
		return instance;
	}

	public Dialog createAlertDialog(Context context, String msg, String leftText, String rightText,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null);
		((TextView) layout.findViewById(R.id.tvPromptMsg)).setText(msg);
		Button left = (Button) layout.findViewById(R.id.btnLeft);
		Button right = (Button) layout.findViewById(R.id.btnRight);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(leftListener);
		right.setOnClickListener(rightListener);
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		// Touches outside the dialog are ignored, but it stays cancelable in other ways, such as
		// the back key.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(layout);
		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
