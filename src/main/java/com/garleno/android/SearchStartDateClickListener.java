/*
 * Click handler that opens the search activity's managed dialog with id 1; the end-date handler
 * uses id 2.
 */
package com.garleno.android;

import android.view.View;

class SearchStartDateClickListener implements View.OnClickListener {
	final SearchDailySalesRecordsActivity searchActivity;
	SearchStartDateClickListener(SearchDailySalesRecordsActivity searchActivity){
		this.searchActivity = searchActivity;
	}

	public void onClick(View v) {
		searchActivity.showDialog(1);
	}
}
