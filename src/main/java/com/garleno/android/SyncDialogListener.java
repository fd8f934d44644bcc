package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.android.tasks.OnlineSyncTask;

class SyncDialogListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	SyncDialogListener(AbstractDSRActivity activity){
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		// Uses the no-argument sync constructor, unlike NoEmailRecordListener, which passes TRUE.
		new OnlineSyncTask().execute();
		
	}
}
