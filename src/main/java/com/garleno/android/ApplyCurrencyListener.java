package com.garleno.android;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.garleno.model.Summary;

/**
 * Saves the chosen currency to the account and the app, refreshes the symbol labels and replaces
 * the three amount watchers.
 */
class ApplyCurrencyListener implements View.OnClickListener {

	final CurrencyDialogListener parent;
	final Dialog dialog;

	ApplyCurrencyListener(CurrencyDialogListener parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		try {
			Spinner currencies = (Spinner) dialog.findViewById(R.id.currencies);
			String currencyCode = currencies.getSelectedItem().toString();
			Summary summary = AbstractDSRActivity.app.getAccountInfo();
			summary.getCustomer().setCurrency(
					currencies.getSelectedItem().toString());
			AbstractDSRActivity.app.saveAccountInfo(summary, false, false);
			// setCurrency runs before the labels below read the currency and symbol from the app.
			DSRApplication.setCurrency(currencyCode);
			// Old watchers are removed before new ones are added. Skipping this would leave two
			// watchers per field, each rewriting the text and the total.
			parent.activity.taxableSale
					.removeTextChangedListener(parent.activity.taxableWatcher);
			parent.activity.nonTaxableSale
					.removeTextChangedListener(parent.activity.nonTaxableWatcher);
			parent.activity.taxCollected
					.removeTextChangedListener(parent.activity.taxCollectedWatcher);
			parent.activity.currencyText.setText(AbstractDSRActivity.app
					.getCurrency());
			parent.activity.currencySymbolText
					.setText(AbstractDSRActivity.app.getCurrencySymbol());
			parent.activity.taxableSymbolText
					.setText(AbstractDSRActivity.app.getCurrencySymbol());
			parent.activity.nonTaxableSymbolText
					.setText(AbstractDSRActivity.app.getCurrencySymbol());
			parent.activity.taxCollectedSymbolText
					.setText(AbstractDSRActivity.app.getCurrencySymbol());

			parent.activity.taxableWatcher = new AmountTextWatcher(
					parent.activity, parent.activity.taxableSale);
			parent.activity.nonTaxableWatcher = new AmountTextWatcher(
					parent.activity, parent.activity.nonTaxableSale);
			parent.activity.taxCollectedWatcher = new AmountTextWatcher(
					parent.activity, parent.activity.taxCollected);

			parent.activity.taxableSale
					.addTextChangedListener(parent.activity.taxableWatcher);
			parent.activity.nonTaxableSale
					.addTextChangedListener(parent.activity.nonTaxableWatcher);
			parent.activity.taxCollected
					.addTextChangedListener(parent.activity.taxCollectedWatcher);
			// Reached only on success. If anything above throws, the dialog stays open.
			dialog.dismiss();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
			parent.activity.logError("DailySalesRecordInsertActivity",
					"onItemSelected", e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
		}

	}

}
