/*
 * Dialog button handler that hands the reports activity an intent for the chart screen, naming its
 * action through Routes.
 */
package com.garleno.android;

import android.content.DialogInterface;
import android.content.Intent;

import com.garleno.barchart.ChartPeriod;

/**
 * Opens the bar chart with daily bars.
 */
class BarChartOption1Listener implements DialogInterface.OnClickListener {
	final ReportsActivity reportsActivity;
	BarChartOption1Listener(ReportsActivity reportsActivity){
		this.reportsActivity = reportsActivity;
	}
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Routes.barChartActivityName);
		// The extra's key is ChartPeriod's class name, so the chart screen has to read the period
		// back under that same key.
		intent.putExtra(ChartPeriod.class.getName(), ChartPeriod.DAILY);
		reportsActivity.goToIntent(intent);
	}
}
