package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.model.SaleEntry;

class DialogSaveListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	final SaleEntry saleEntry;
	DialogSaveListener(AbstractDSRActivity activity, SaleEntry saleEntry){
		this.activity = activity;
		this.saleEntry = saleEntry;
	}
	/**
	 * Save button emails the record directly, passing true to emailRecord.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.emailRecord(saleEntry, true);

	}

}
