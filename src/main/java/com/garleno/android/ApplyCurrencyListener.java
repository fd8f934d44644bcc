/*
 * Handles the currency dialog's OK button by saving the chosen code and refreshing the insert
 * activity. The code is stored on the account summary, saved, and then set application-wide. Next,
 * the currency label and the four symbol labels are filled, and each amount field's watcher is
 * swapped for a new one. The dialog is dismissed last, so after any failure it stays open and the
 * error is logged.
 */
package com.garleno.android;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.garleno.model.Summary;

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
			// Set before the labels below read getCurrency and getCurrencySymbol.
			DSRApplication.setCurrency(currencyCode);
			parent.activity.taxableSaleField
					.removeTextChangedListener(parent.activity.taxableWatcher);
			parent.activity.nonTaxableSaleField
					.removeTextChangedListener(parent.activity.nonTaxableWatcher);
			parent.activity.taxCollectedField
					.removeTextChangedListener(parent.activity.taxCollectedWatcher);
			parent.activity.defaultCurrencyField.setText(AbstractDSRActivity.app
					.getCurrency());
			parent.activity.currencySymbol1Field
					.setText(AbstractDSRActivity.app.getCurrencySymbol());
			parent.activity.currencySymbol2Field
					.setText(AbstractDSRActivity.app.getCurrencySymbol());
			parent.activity.currencySymbol3Field
					.setText(AbstractDSRActivity.app.getCurrencySymbol());
			parent.activity.currencySymbol4Field
					.setText(AbstractDSRActivity.app.getCurrencySymbol());

			// New watchers are stored back on the activity, so that a later currency change can
			// remove these same instances.
			parent.activity.taxableWatcher = new AmountTextWatcher(
					parent.activity, parent.activity.taxableSaleField);
			parent.activity.nonTaxableWatcher = new AmountTextWatcher(
					parent.activity, parent.activity.nonTaxableSaleField);
			parent.activity.taxCollectedWatcher = new AmountTextWatcher(
					parent.activity, parent.activity.taxCollectedField);

			parent.activity.taxableSaleField
					.addTextChangedListener(parent.activity.taxableWatcher);
			parent.activity.nonTaxableSaleField
					.addTextChangedListener(parent.activity.nonTaxableWatcher);
			parent.activity.taxCollectedField
					.addTextChangedListener(parent.activity.taxCollectedWatcher);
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
