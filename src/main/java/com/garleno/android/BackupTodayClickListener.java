/*
 * Starts an online backup of today's records from a dialog button, after a connectivity check.
 * When the app object is null, the check is skipped and the backup still runs.
 */
package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.android.tasks.OnlineBackupTask;
import com.garleno.barchart.ChartPeriod;

class BackupTodayClickListener implements DialogInterface.OnClickListener {
	final ReportsActivity reportsActivity;
	BackupTodayClickListener(ReportsActivity reportsActivity){
		this.reportsActivity = reportsActivity;
	}
	public void onClick(DialogInterface dialog, int which) {
		if(AbstractDSRActivity.getApp()!= null && !AbstractDSRActivity.getApp().isNetworkConnected()){
			reportsActivity.showMessage("Please connect to the internet and try again!");
		}else{
			new OnlineBackupTask(ChartPeriod.TODAY).execute();
		}
	}
}
