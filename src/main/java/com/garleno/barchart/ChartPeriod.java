package com.garleno.barchart;

/**
 * Period of a chart or report (DAILY, MONTHLY, QUARTERLY) or of an online backup (TODAY,
 * THISMONTH, LASTMONTH).
 */
public enum ChartPeriod {
	DAILY, MONTHLY, QUARTERLY, TODAY, THISMONTH, LASTMONTH
}
