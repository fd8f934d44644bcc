package com.garleno.android;

import android.view.View;

/**
 * Opens the change-currency prompt for a click on a currency field.
 */
class CurrencyFieldClickListener implements View.OnClickListener {

	final DailySalesRecordInsertActivity activity;

	CurrencyFieldClickListener(DailySalesRecordInsertActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showChangeCurrencyDialog();
	}
}
