/*
 * Screen that holds a start and an end date as formatted text in two fields and opens date pickers
 * through onCreateDialog. Its search button sends both texts unchanged as the StartDate and
 * EndDate extras to the record list screen.
 */
package com.garleno.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garleno.util.DateUtils;
import com.google.android.gms.ads.AdSize;

import java.text.ParseException;
import java.util.Date;

/**
 * Picks a start and an end date, month to date at first, and lists the records between them.
 */
public class SearchDailySalesRecordsActivity extends AbstractDSRActivity {
	private EditText startDateField;
	private EditText endDateField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.searchrecords);
			refresh(savedInstanceState);
			startDateField = (EditText) findViewById(R.id.startDate);
			endDateField = (EditText) findViewById(R.id.endDate);
			// The fields start with the month-to-date range: its first element is the start and
			// its second the end.
			Date[] range = app.getMonthToDateRange();
			startDateField.setText(DateUtils.formatLong(range[0]));
			endDateField.setText(DateUtils.formatLong(range[1]));
			startDateField.setOnClickListener(new SearchStartDateClickListener(this));
			endDateField.setOnClickListener(new SearchEndDateClickListener(this));
			showAdBanner(AdSize.BANNER);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("SearchDailySalesRecordsActivity", e.getMessage());
			}
			logError("SearchDailySalesRecordsActivity", "onCreate", e);
		}
	}

	/**
	 * Dialog 1 picks the start date, dialog 2 the end date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 is treated as the end-date field.
		EditText field = (id == 1) ? startDateField : endDateField;
		Date date;
		try {
			// The picker opens on the date now in the field. If that text does not parse, it falls
			// back to today.
			date = DateUtils.parseLong(field.getText().toString());
		} catch (ParseException pe) {
			date = DateUtils.parseTodayLong();
		}
		// Date.getYear counts from 1900, so 1900 is added back. getMonth counts from 0 and is
		// passed as it is, which matches the picker's zero-based month.
		return new DatePickerDialog(this, new SearchDateSetListener(this, field),
				1900 + date.getYear(), date.getMonth(), date.getDate());
	}

	public void searchRecords(View view) {
		Intent intent = new Intent(Routes.dailySalesRecordListActivityName);
		intent.putExtra("StartDate", startDateField.getText().toString());
		intent.putExtra("EndDate", endDateField.getText().toString());
		goToIntent(intent);
	}

	public void back(View view) {
		goToSales();
	}

	@Override
	public void onBackPressed() {
		back(null);
	}
}
