package com.garleno.android;

import android.content.DialogInterface;

class ActivityExitDialogListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	ActivityExitDialogListener(AbstractDSRActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int id) {
		activity.goToSales();
		// Called after goToSales so the animations apply to the transition it starts.
		activity.overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
		
	}

}
