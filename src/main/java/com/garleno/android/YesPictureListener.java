package com.garleno.android;

import android.content.DialogInterface;
import android.content.Intent;

import com.garleno.model.SaleEntry;

/**
 * Yes on the take-picture prompt: opens the camera for the same sale entry.
 */
class YesPictureListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	final SaleEntry saleEntry;
	YesPictureListener(AbstractDSRActivity activity, SaleEntry saleEntry){
		this.activity = activity;
		this.saleEntry = saleEntry;
	}
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Routes.cameraActivityName);
		intent.putExtra(SaleEntry.class.getName(), saleEntry);
		activity.goToIntent(intent);
	}
}
