/*
 * Answers a dialog button: it runs an OnlineBackupTask for THISMONTH, or asks the user to connect
 * when the app reports no network.
 */
package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.android.tasks.OnlineBackupTask;
import com.garleno.barchart.ChartPeriod;

class BackupThisMonthClickListener implements DialogInterface.OnClickListener {
	final ReportsActivity reportsActivity;
	BackupThisMonthClickListener(ReportsActivity reportsActivity){
		this.reportsActivity = reportsActivity;
	}
	public void onClick(DialogInterface dialog, int which) {
		// When getApp() is null the network check is skipped, so the backup still runs.
		if(AbstractDSRActivity.getApp()!= null && !AbstractDSRActivity.getApp().isNetworkConnected()){
			reportsActivity.showMessage("Please connect to the internet and try again!");
		}else{
			new OnlineBackupTask(ChartPeriod.THISMONTH).execute();
		}
		
	}

}
