/*
 * Shows the tax rates cached on the application for a post code and lets the user request new
 * ones. onCreate fills up to four fixed table rows from app.getTaxRates(), hides the unused rows
 * and shows the post code with a rounded total. With no cached rates, the total and the table are
 * hidden. getAvalaraTaxRates validates the typed post code, then starts AvalaraTaxRatesTask with
 * the static progress dialog and the id view.
 */
package com.garleno.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garleno.android.tasks.AvalaraTaxRatesTask;
import com.garleno.model.TaxRate;
import com.garleno.util.MoneyFormat;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

public class AvalaraTaxRatesActivity extends AbstractLoginActivity  {
	
	private EditText postCodeField;
	
	private TextView idTextView;
	
	private TextView totalTaxRateView;
	
	private TableLayout ratesTable;
	
	/**
	 * Static and shared across instances. This class only passes it to the task, and onDestroy
	 * dismisses and clears it if it is showing.
	 */
	private static ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			
	       super.onCreate(savedInstanceState);
		   
	       setContentView(R.layout.avalarataxrate);
	       
	   	   // Runs after setContentView and before app.getTaxRates() is read below, so state set up
	   	   // by restoreActivity is already in place.
	   	   refresh(savedInstanceState);	
	       
	       postCodeField = (EditText) findViewById(R.id.postCode);
	       
	       idTextView = (TextView) findViewById(R.id.idTextView);
	       
	       totalTaxRateView = (TextView) findViewById(R.id.totalTaxRate);
	       
	       ratesTable = (TableLayout) findViewById(R.id.ratesTable);

		 	idTextView.setText("");
		 	if (app.getTaxRates() != null) {
		 		ArrayList<TaxRate> taxRates = app.getTaxRates().getTaxRateItems();
		 		
		 		totalTaxRateView.setVisibility(View.VISIBLE);
		 		totalTaxRateView.setEnabled(true);
		 		
		 		ratesTable.setVisibility(View.VISIBLE);
		 		ratesTable.setEnabled(true);
		 		
		 		String totalRate = app.getTaxRates().getTotalRate();
		 		
		 		if (taxRates != null && taxRates.size() > 0) {
		 			// Row numbers start at 1. addRatesRow sends every number above 3 to row 4, so
		 			// with five rates row 4 shows the last one.
		 			for (int i = 0; i < taxRates.size(); i++) {
		 				TaxRate taxRate = taxRates.get(i);
		 				addRatesRow(i + 1, taxRate);
		 			}
		 			
		 			// Rows past the rate count are hidden from the bottom up. With two rates, for
		 			// example, rows 4 and 3 are removed and rows 1 and 2 stay.
		 			if (taxRates.size() < 4) {
		 				TableRow tableRow = (TableRow) findViewById(R.id.tableRow4);
		 				tableRow.setVisibility(1);
		 				tableRow.setVisibility(View.GONE);		 				
		 			}
		 			
		 			if (taxRates.size() < 3) {
		 				TableRow tableRow = (TableRow) findViewById(R.id.tableRow3);
		 				tableRow.setVisibility(1);
		 				tableRow.setVisibility(View.GONE);		 				
		 			}
		 			
		 			if (taxRates.size() < 2) {
		 				TableRow tableRow = (TableRow) findViewById(R.id.tableRow2);
		 				tableRow.setVisibility(1);
		 				tableRow.setVisibility(View.GONE);		 				
		 			}
		 			
		 			postCodeField.setText(app.getTaxRates().getPostCode());
		 			// For post code 2000 this reads "Tax Rate (2000): ", then the total rounded by
		 			// MoneyFormat.parseRounded, then a percent sign.
		 			totalTaxRateView.setText("Tax Rate (" + app.getTaxRates().getPostCode() + "): " + MoneyFormat.parseRounded(totalRate) + "%");
	
		 		} else {
		 			// A cached result with a null or empty item list keeps the table visible but
		 			// reports no data.
		 			totalTaxRateView.setText("No Tax Data Available");
		 		}
		 		
		 	} else {
		 		// With nothing cached, both the total line and the table are removed from the
		 		// layout.
		 		totalTaxRateView.setVisibility(1);
		 		totalTaxRateView.setVisibility(View.GONE);		 		

		 		ratesTable.setVisibility(1);
		 		ratesTable.setVisibility(View.GONE);		 		
		 	}
		 	
		 	// Initialise Ad
			showAdBanner(AdSize.BANNER);

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AvalaraTaxRatesActivity", e.getMessage());
			}
			logError("AvalaraTaxRatesActivity", "onCreate", e);
		} catch (Throwable t) {
			if (t.getMessage() != null) {
				Log.e("AvalaraTaxRatesActivity", t.getMessage());
			}
		}
	    
	}
	
	public void getAvalaraTaxRates(View view) 
	{
		// Validation runs in order: empty input, then a length outside 4 to 6, then anything
		// Integer.parseInt rejects. For example, 123 fails on length, 12a4 fails on parsing, and
		// 2000 passes and starts the task. Each rejection shows a toast and refocuses the field.
		String postCode = postCodeField.getText().toString().trim();
		
		if (TextUtils.isEmpty(postCode)) {
			app.showToast("Please enter a Post Code.");
			postCodeField.requestFocus();
			return;
		} else if (!TextUtils.isEmpty(postCode) && postCode.trim().length() < 4 || postCode.trim().length() > 6) {
			app.showToast("Please enter a valid Post Code of correct length.");
			postCodeField.requestFocus();
			return;			
		} else {
			try {
				Integer.parseInt(postCode);
			} catch (Exception e) {
				app.showToast("Please enter a valid Post Code consisting of integers only.");
				postCodeField.requestFocus();
				return;				
			}
		}
		
		// Load Tax from Avalara
		new AvalaraTaxRatesTask(postCode, progressDialog, idTextView).execute();
	}
	
	/**
	 * Picks a row's three views by number: 1 to 3 map to their own rows and any other number to
	 * row 4. The rate is shown through MoneyFormat.round2 with a percent sign; name and type are
	 * copied as given. Failures are logged and the row stays unfilled.
	 */
	private void addRatesRow(int rateNumber, TaxRate taxRate) {
		
		try {
			TextView taxRateTextView = null;
			TextView taxNameTextView = null;
			TextView taxTypeTextView = null;
			if (rateNumber == 1) {
				taxRateTextView = (TextView) findViewById(R.id.taxRate1);
				taxNameTextView = (TextView) findViewById(R.id.taxName1);
				taxTypeTextView = (TextView) findViewById(R.id.taxType1);
		} else if (rateNumber == 2) {
				taxRateTextView = (TextView) findViewById(R.id.taxRate2);
				taxNameTextView = (TextView) findViewById(R.id.taxName2);
				taxTypeTextView = (TextView) findViewById(R.id.taxType2);
			} else if (rateNumber == 3) {
				taxRateTextView = (TextView) findViewById(R.id.taxRate3);
				taxNameTextView = (TextView) findViewById(R.id.taxName3);
				taxTypeTextView = (TextView) findViewById(R.id.taxType3);
			} else {
				taxRateTextView = (TextView) findViewById(R.id.taxRate4);
				taxNameTextView = (TextView) findViewById(R.id.taxName4);
				taxTypeTextView = (TextView) findViewById(R.id.taxType4);
			}
		
	       double rate = taxRate.getRate();
	       
	       taxRateTextView.setText(MoneyFormat.round2(rate) + "%");	    
	       taxNameTextView.setText(taxRate.getName());
	       taxTypeTextView.setText(taxRate.getType());
		
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AvalaraTaxRatesActivity", e.getMessage());
			}
			getApp().logException("AvalaraTaxRatesActivity", "addRatesRow", e);
		} catch (Throwable t) {
			if (t.getMessage() != null) {
				Log.e("AvalaraTaxRatesActivity", t.getMessage());
			}
		}

	}
	
	public void back(View view) 
	{
		goToMain();
	}
	
	@Override 
	public void onBackPressed() {
		back(null);
	}
	
	@Override
	protected void onDestroy() {
		// Dismiss dialog
		if (progressDialog != null) {
			// A dialog that exists but is not showing keeps its reference.
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();        		
					progressDialog = null;
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		super.onDestroy();
	}
	
}
