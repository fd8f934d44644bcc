package com.garleno.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Closes the alert, and the activity too when closeApp is true. The builder is not needed: the
 * dialog clicked is the one closed.
 */
class AlertButtonListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	final boolean closeApp;

	AlertButtonListener(AbstractDSRActivity activity, AlertDialog.Builder builder, boolean closeApp) {
		this.activity = activity;
		this.closeApp = closeApp;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (closeApp) {
			activity.finish();
		}
	}
}
