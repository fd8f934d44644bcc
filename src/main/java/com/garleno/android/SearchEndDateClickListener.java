/*
 * Click handler that opens the search activity's managed dialog with id 2; the start-date handler
 * uses id 1.
 */
package com.garleno.android;

import android.view.View;

class SearchEndDateClickListener implements View.OnClickListener {
	final SearchDailySalesRecordsActivity searchActivity;
	SearchEndDateClickListener(SearchDailySalesRecordsActivity searchActivity){
		this.searchActivity = searchActivity;
	}

	public void onClick(View v) {
		searchActivity.showDialog(2);
	}
}
