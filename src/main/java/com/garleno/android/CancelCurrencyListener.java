/*
 * Handles the currency dialog's Cancel button by closing the dialog without saving anything. A
 * failure while dismissing is logged through the insert activity that the parent listener holds.
 */
package com.garleno.android;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

class CancelCurrencyListener implements View.OnClickListener {

	final CurrencyDialogListener parent;
	final Dialog dialog;

	CancelCurrencyListener(CurrencyDialogListener parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
			// Uses the same tag and method name as the other currency-dialog listeners.
			parent.activity.logError("DailySalesRecordInsertActivity",
					"onItemSelected", e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
		}
	}

}
