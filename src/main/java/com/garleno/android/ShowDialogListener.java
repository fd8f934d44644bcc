/*
 * Click handler that asks the insert activity to show its managed dialog with id 1.
 */
package com.garleno.android;

import android.view.View;

class ShowDialogListener implements View.OnClickListener {

	final DailySalesRecordInsertActivity activity;

	ShowDialogListener(DailySalesRecordInsertActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showDialog(1);
	}

}
