package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.android.tasks.OnlineSyncTask;

class NoEmailRecordListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	NoEmailRecordListener(AbstractDSRActivity activity){
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		// The sync runs asynchronously, so navigation to the sales screen does not wait for it.
		new OnlineSyncTask(Boolean.TRUE).execute();
		activity.goToSales();
		activity.overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
	}
}
