/*
 * Keeps a single loading dialog. Creating one first dismisses the previous dialog, and
 * cancelDialog closes and forgets it, so calling cancelDialog twice is harmless.
 */
package com.dradalio.firstwatch.manager;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dradalio.firstwatch.R;

/**
 * One loading dialog at a time, with a message.
 */
public class DialogManager {
	private static DialogManager instance;
	private Dialog loadingDialog;

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public Dialog createLoadingDialog(Context context, String msg) {
		cancelDialog();
		TextView text = new TextView(context);
		text.setText(msg);
		text.setPadding(48, 48, 48, 48);
		loadingDialog = new Dialog(context, R.style.textDialogStyle);
		// Neither the back key nor an outside touch closes it; it stays until cancelDialog runs.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(text);
		return loadingDialog;
	}

	public void cancelDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
