package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.model.SaleEntry;

/**
 * The no button of the take-picture prompt: moves on to the email prompt for the same sale entry.
 */
class NoPictureListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	final SaleEntry saleEntry;
	NoPictureListener(AbstractDSRActivity activity, SaleEntry saleEntry){
		this.activity = activity;
		this.saleEntry = saleEntry;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.showEmailRecordAlert(saleEntry);
	}

}
