/*
 * One object serves two prompts. As a dialog listener it builds and shows the currency dialog, and
 * as a view listener it handles that dialog's buttons. The dialog is kept in a field between the
 * two, so a button click relies on the dialog click having run first.
 */
package com.garleno.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garleno.model.Summary;
import com.garleno.util.CurrencyUtil;

/**
 * Yes on the default-currency prompt: opens the currency dialog. Its change button saves the
 * chosen code as the account's currency; both of its buttons close it.
 */
class CurrencyYesListener implements DialogInterface.OnClickListener, View.OnClickListener {
	final AbstractDSRActivity activity;
	Dialog currencyDialog;

	CurrencyYesListener(AbstractDSRActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			currencyDialog = new Dialog(activity);
			currencyDialog.setContentView(R.layout.changecurrency);
			currencyDialog.setTitle(activity.getResources().getString(
					R.string.changeCurrencyDialogTitle2));
			currencyDialog.setCancelable(true);
			Spinner currencies = (Spinner) currencyDialog.findViewById(R.id.currencies);
			ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) currencies.getAdapter();
			// Preselects the default currency code by its position in the spinner's adapter.
			// ArrayAdapter.getPosition gives -1 for a code it does not hold.
			currencies.setSelection(adapter.getPosition(CurrencyUtil.defaultCurrencyCode()));
			currencies.setOnItemSelectedListener(new SpinnerSelectionListener(activity));
			// Both buttons go to onClick(View) on this same object, which tells them apart by view
			// id.
			currencyDialog.findViewById(R.id.ChangeCurrencyButton).setOnClickListener(this);
			currencyDialog.findViewById(R.id.DiscardButton).setOnClickListener(this);
			currencyDialog.show();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("OtherActivity", "showCurrencyDialog" + e.getMessage());
			}
			activity.logError("OtherActivity", "showCurrencyDialog", e);
		}
	}

	public void onClick(View v) {
		try {
			if (v.getId() == R.id.ChangeCurrencyButton) {
				Spinner currencies = (Spinner) currencyDialog.findViewById(R.id.currencies);
				// The selected item's text is used as the currency code as it stands.
				String currencyCode = currencies.getSelectedItem().toString();
				Summary summary = AbstractDSRActivity.app.getAccountInfo();
				summary.getCustomer().setCurrency(currencyCode);
				// The account is saved first, then the app-wide currency is set. An exception in
				// either skips the dismiss below and leaves the dialog open.
				AbstractDSRActivity.app.saveAccountInfo(summary, false, false);
				DSRApplication.setCurrency(currencyCode);
			}
			currencyDialog.dismiss();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("OtherActivity", "changeCurrency" + e.getMessage());
			}
			activity.logError("OtherActivity", "changeCurrency", e);
		}
	}
}
