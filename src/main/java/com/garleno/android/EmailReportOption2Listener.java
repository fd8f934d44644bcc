/*
 * Turns a dialog click into a report run: the app supplies last quarter's date range, and the
 * report is broken down by month.
 */
package com.garleno.android;

import android.content.DialogInterface;
import android.util.Log;

import com.garleno.barchart.ChartPeriod;

import java.util.Date;

/**
 * Emails last quarter's report to the account's email.
 */
class EmailReportOption2Listener implements DialogInterface.OnClickListener {
	final ReportsActivity reportsActivity;
	EmailReportOption2Listener(ReportsActivity reportsActivity){
		this.reportsActivity = reportsActivity;
	}
	public void onClick(DialogInterface dialog, int which) {
		try {
			Date[] range = AbstractDSRActivity.app.getLastQuarterRange();
			// The range's first element is passed as the start and the second as the end. Any
			// exception here, such as from a null account, is logged and goes to logError rather
			// than to the user.
			reportsActivity.runReport(AbstractDSRActivity.app.getAccountInfo().getCustomer().getEmail(),
					ChartPeriod.MONTHLY, range[0], range[1]);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("ReportsActivity", e.getMessage());
			}
			reportsActivity.logError("ReportsActivity", "emailReport", e);
		}
	}
}
