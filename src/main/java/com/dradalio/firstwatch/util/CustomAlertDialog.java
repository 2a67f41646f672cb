package com.dradalio.firstwatch.util;

import com.dradalio.firstwatch.manager.AlertDialogManager;

/**
 * The version dialogs' question dialog: AlertDialogManager's, with its own instance.
 */
public class CustomAlertDialog extends AlertDialogManager {
	/**
	 * Separate from AlertDialogManager's instance, so each keeps its own latest dialog.
	 */
	private static CustomAlertDialog instance;

	public static CustomAlertDialog getInstance() {
		if (instance == null) {
			instance = new CustomAlertDialog();
		}
		return instance;
	}
}
