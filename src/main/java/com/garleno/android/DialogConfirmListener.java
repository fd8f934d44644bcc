package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.model.SaleEntry;

/**
 * Confirm handler that moves on to the email prompt for the same sale entry.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	final SaleEntry saleEntry;
	DialogConfirmListener(AbstractDSRActivity activity, SaleEntry saleEntry){
		this.activity = activity;
		this.saleEntry = saleEntry;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.showEmailRecordAlert(saleEntry);
	}

}
