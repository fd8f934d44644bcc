package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.model.SaleEntry;

class YesEmailRecordListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	final SaleEntry saleEntry;
	YesEmailRecordListener(AbstractDSRActivity activity, SaleEntry saleEntry){
		this.activity = activity;
		this.saleEntry = saleEntry;
	}
	/**
	 * The yes button of the email prompt emails the record directly, passing true to emailRecord.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.emailRecord(saleEntry, true);

	}

}
