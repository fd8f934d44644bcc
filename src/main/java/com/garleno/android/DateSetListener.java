/*
 * Turns the picker's year, month and day into a Date and formats it with DateUtils.formatLong.
 * That same text is parsed back with parseLong to look up the daily-sales map. This way the
 * duplicate check uses exactly the date the field would show.
 */
package com.garleno.android;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import com.garleno.util.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Puts the picked date in the insert screen's date field, unless a daily sales record already
 * exists for that day.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

	final DailySalesRecordInsertActivity activity;

	DateSetListener(DailySalesRecordInsertActivity activity) {
		this.activity = activity;
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The constructor takes years since 1900 and a zero-based month; monthOfYear already comes
		// zero-based, so only the year is offset.
		String strTransactionDate = DateUtils.formatLong(new Date(
				year - 1900, monthOfYear, dayOfMonth));
		try {
			// With no daily-sales map loaded, no duplicate check is made and the date is accepted.
			if (AbstractDSRActivity.app.getDailySales() != null
					&& AbstractDSRActivity.app.getDailySales().containsKey(DateUtils
							.parseLong(strTransactionDate))) {
				AbstractDSRActivity.app.showToast(activity.getResources().getString(
						R.string.recordAlreadyExsists1)
						+ strTransactionDate
						+ activity.getResources().getString(
								R.string.recordAlreadyExsists2));
				activity.dateField.requestFocus();
			} else {
				activity.dateField
						.setText(strTransactionDate);
			}

		} catch (ParseException e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
			activity.logError("DailySalesRecordInsertActivity", "onCreate", e);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
			activity.logError("DailySalesRecordInsertActivity", "onCreate", e);
		}
	}

}
