/*
 * Dialog button handler that starts an OnlineBackupTask for the LASTMONTH period, or shows a
 * connect-to-the-internet message instead when the app reports no network connection.
 */
package com.garleno.android;

import android.content.DialogInterface;

import com.garleno.android.tasks.OnlineBackupTask;
import com.garleno.barchart.ChartPeriod;

class BackupLastMonthClickListener implements DialogInterface.OnClickListener {
	final ReportsActivity reportsActivity;
	BackupLastMonthClickListener(ReportsActivity reportsActivity){
		this.reportsActivity = reportsActivity;
	}
	public void onClick(DialogInterface dialog, int which) {
		// With a null app the network check is skipped and the backup is started anyway.
		if(AbstractDSRActivity.getApp()!= null && !AbstractDSRActivity.getApp().isNetworkConnected()){
			reportsActivity.showMessage("Please connect to the internet and try again!");
		}else{
			new OnlineBackupTask(ChartPeriod.LASTMONTH).execute();
		}
		
	}
}
