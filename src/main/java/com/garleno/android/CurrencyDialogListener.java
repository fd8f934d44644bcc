/*
 * When the dialog option is chosen, builds and shows a cancelable custom dialog from the
 * changecurrency layout. Its spinner is preselected to the default currency code. The spinner and
 * the OK and Cancel buttons get listeners that hold this object, and they reach the insert
 * activity through it. Any failure while building the dialog is logged through the activity.
 */
package com.garleno.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.garleno.util.CurrencyUtil;

class CurrencyDialogListener implements DialogInterface.OnClickListener {
	final DailySalesRecordInsertActivity activity;

	CurrencyDialogListener(DailySalesRecordInsertActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog,
			int which) {
		try {
			final Dialog currencyDialog = new Dialog(activity);
			currencyDialog.setContentView(R.layout.changecurrency);
			currencyDialog.setTitle(activity.getResources().getString(
					R.string.changeCurrencyDialogTitle2));
			currencyDialog.setCancelable(true);

			// set the custom dialog components
			Spinner currencies = (Spinner) currencyDialog
					.findViewById(R.id.currencies);
			Button okButton = (Button) currencyDialog
					.findViewById(R.id.ChangeCurrencyButton);
			Button cancelButton = (Button) currencyDialog
					.findViewById(R.id.DiscardButton);
			// Relies on the layout supplying the spinner with an ArrayAdapter of CharSequence; any
			// other adapter makes this cast throw.
			ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) currencies
					.getAdapter();
			int spinnerPosition = adapter.getPosition(CurrencyUtil
					.defaultCurrencyCode());
			currencies.setSelection(spinnerPosition);
			currencies
					.setOnItemSelectedListener(new CurrencySpinnerListener(this));

			// Both buttons get the same dialog instance, so either one can dismiss it.
			okButton.setOnClickListener(new ApplyCurrencyListener(this,
					currencyDialog));

			cancelButton
					.setOnClickListener(new CancelCurrencyListener(
							this, currencyDialog));
			currencyDialog.show();
		} catch (Exception exception) {
			if (exception.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity",
						"showTakePictureAlert" + exception.getMessage());
			}
			activity.logError("DailySalesRecordInsertActivity",
					"showTakePictureAlert", exception);

		}
	}
}
