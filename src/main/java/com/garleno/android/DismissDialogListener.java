/*
 * Dialog button handler that only dismisses the dialog whose button was pressed.
 */
package com.garleno.android;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final AbstractDSRActivity activity;

	DismissDialogListener(AbstractDSRActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
