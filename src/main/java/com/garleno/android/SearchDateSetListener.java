/*
 * Date picker handler for the search screen that writes the chosen day into its date field in the
 * long format. A day later than now is refused instead: a toast is shown and the field gets focus
 * again. Errors are logged rather than shown.
 */
package com.garleno.android;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;

import com.garleno.util.DateUtils;

import java.util.Date;

class SearchDateSetListener implements DatePickerDialog.OnDateSetListener {
	private EditText dateField;
	final SearchDailySalesRecordsActivity searchActivity;
	SearchDateSetListener(SearchDailySalesRecordsActivity searchActivity,EditText dateField){
		this.searchActivity = searchActivity;
		this.dateField = dateField;
	}
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		try{
			Date now = DateUtils.parseNowDateTime();
			// Date counts years from 1900, so year is shifted; monthOfYear is already zero-based as
			// DatePicker delivers it.
			String dateString = DateUtils.formatLong(new Date(year - 1900, monthOfYear, dayOfMonth));
			// The check compares the reparsed string, so it tests exactly the value that the field
			// will hold.
			Date date = DateUtils.parseLong(dateString);
			if(date.after(now)){
				AbstractDSRActivity.app.showToast(searchActivity.getResources().getString(R.string.validSearchDates));
				dateField.requestFocus();
			}else{
				dateField.setText(dateString);
			}

		}
		catch(Exception e){
			if(e.getMessage()!= null){
				Log.e("SearchDailySalesRecordsActivity", e.getMessage());
			}
			searchActivity.logError("SearchDailySalesRecordsActivity","onDateSet",e);
		}
	}
}
