/*
 * Cleans up an amount field as the user types and recomputes the gross sale from the activity's
 * taxable and non-taxable fields. On each change, onTextChanged strips leading zeros, puts a zero
 * before a leading point and cuts decimals to two. If the text still is not a plain or
 * comma-grouped number, it is rebuilt from its digits alone. Each corrected text is written back
 * to the bound EditText with the cursor at the end. All three amount fields are then parsed. The
 * first one that fails shows a toast, takes focus and stops the update; otherwise gross is set to
 * taxable plus non-taxable.
 */
package com.garleno.android;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.garleno.util.MoneyFormat;

public class AmountTextWatcher implements TextWatcher {
	EditText editText;
	final DailySalesRecordActivity activity;

	AmountTextWatcher(DailySalesRecordActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	public void afterTextChanged(Editable s) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String originalString = s.toString();
			StringBuilder builder = new StringBuilder(originalString);
			// Keeps at least one character, so "0" stays. "00.5" loses both zeros and becomes
			// ".5".
			while (builder.length() > 1 && builder.charAt(0) == '0') {
				builder.deleteCharAt(0);
			}

			// Runs at most once, since the first character then becomes '0': ".5" becomes "0.5".
			while (builder.length() > 0 && builder.charAt(0) == '.') {
				builder.insert(0, '0');
			}

			// "12.345" splits into "12" and "345" and becomes "12.34".
			if (builder.length() > 3) {
				String parts[] = builder.toString().split("\\.");
				if (parts.length > 1 && parts[1].length() > 2) {
					builder = new StringBuilder(parts[0].trim() + "."
							+ parts[1].substring(0, 2).trim());
				}
			}

			// setText runs this watcher again on the new text; writing only on a change is what
			// lets that nested pass stop.
			if (!originalString.equals(builder.toString())) {
				editText.setText(builder.toString());
				try {
					Selection.setSelection(editText.getText(), builder
							.toString().length());
				} catch (Exception e) {
				}
			}
			s = builder.toString();
			// Accepts digits or comma groups of three, with an optional point and zero to two
			// decimals, or a point with up to two digits.
			if (!s.toString().matches("(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{0})?$") &&
					!s.toString().matches("(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{1})?$") && 
					!s.toString().matches("(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$") && 
					!s.toString().matches("\\.\\d{0}?$") &&
					!s.toString().matches("\\.\\d{1}?$") &&
					!s.toString().matches("\\.\\d{2}?$")
					) {
				String digits = s.toString().replaceAll("[^\\d]", "");

				builder = new StringBuilder(digits);
				// Drops leading zeros only while more than three digits remain.
				while (builder.length() > 3 && builder.charAt(0) == '0') {
					builder.deleteCharAt(0);
				}

				// Rebuild the amount from its digits with two decimal places
				if (s.toString().contains(".")) {
					// Pads to three digits and puts the point before the last two: "1,2.5" fails
					// the patterns, keeps "125" and becomes "1.25".
					while (builder.length() < 3) {
						builder.insert(0, '0');
					}
					builder.insert(builder.length() - 2, '.');
				}
				
				// Text with no digits is left unchanged.
				if (builder.length() > 0) {
					editText.setText(builder.toString());
					Selection.setSelection(editText.getText(), builder
							.toString().length());
				}
			}
			// An empty field counts as "0.00". Thousands commas are dropped before parsing.
			String taxableSaleString = activity.taxableSaleField.getText()
					.toString().trim().replace(",", "");
			if (taxableSaleString != null
					&& taxableSaleString.trim().equals("")) {
				taxableSaleString = "0.00";
			}
			String nonTaxableSaleString = activity.nonTaxableSaleField.getText()
					.toString().trim().replace(",", "");
			if (nonTaxableSaleString != null
					&& nonTaxableSaleString.trim().equals("")) {
				nonTaxableSaleString = "0.00";
			}
			String taxCollectedSaleString = activity.taxCollectedField.getText()
					.toString().trim().replace(",", "");
			if (taxCollectedSaleString != null
					&& taxCollectedSaleString.trim().equals("")) {
				taxCollectedSaleString = "0.00";
			}
			Double taxableSale = 0.0;
			Double nonTaxableSale = 0.0;
			Double total = 0.0;
			// Reset first, so any early return below leaves gross at "0.00".
			activity.grossSaleField.setText("0.00");
			try {
				taxableSale = Double.parseDouble(taxableSaleString);
			} catch (Exception e) {
				AbstractDSRActivity.app
						.showToast(
								activity.getResources().getString(
										R.string.taxableSaleDoubleFormat));
				activity.taxableSaleField.requestFocus();
				return;
			}
			try {
				nonTaxableSale = Double.parseDouble(nonTaxableSaleString);
			} catch (Exception e) {
				AbstractDSRActivity.app
						.showToast(
								activity.getResources().getString(
										R.string.nonTaxableSaleDoubleFormat));
				activity.nonTaxableSaleField.requestFocus();
				return;
			}
			try {
				// Tax collected is only checked for format; it is not part of the total.
				Double.parseDouble(taxCollectedSaleString);
			} catch (Exception e) {
				AbstractDSRActivity.app
						.showToast(
								activity.getResources().getString(
										R.string.TaxCollectedDoubleFormat));
				activity.taxCollectedField.requestFocus();
				return;
			}

			// For example, "1,200.50" and an empty field give 1200.5 + 0.0.
			total = taxableSale + nonTaxableSale;
			activity.grossSaleField.setText(MoneyFormat.format(total));

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordActivity", e.getMessage());
			}
			activity.logError("DailySalesRecordActivity", "afterTextChanged", e);

		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordActivity", e.getMessage());
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

}
