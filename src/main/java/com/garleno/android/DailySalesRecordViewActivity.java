/*
 * Shows one sale entry, read from the launching intent, in the screen's fields with amounts
 * prefixed by the app's currency symbol. It keeps the entry in a static field so the button
 * handlers can pass it to viewPictures, deleteRecord, editRecord and emailRecord, which this class
 * inherits from DailySalesRecordActivity.
 */
package com.garleno.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.model.SaleEntry;
import com.garleno.util.DateUtils;
import com.garleno.util.MoneyFormat;
import com.google.android.gms.ads.AdSize;

public class DailySalesRecordViewActivity extends DailySalesRecordActivity {
	
	/**
	 * Static, so it is shared across instances and set again by each onCreate.
	 */
	private static SaleEntry sale = null;

	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.dailysalesview);
			
			this.refresh(savedInstanceState);
			
			dateField = (EditText) findViewById(R.id.date);
			taxableSaleField = (EditText) findViewById(R.id.taxableSale);
			nonTaxableSaleField = (EditText) findViewById(R.id.nonTaxableSale);
			taxCollectedField = (EditText) findViewById(R.id.taxCollected);
			grossSaleField = (EditText) findViewById(R.id.grossSale);
			defaultCurrencyField = (EditText) findViewById(R.id.defaultCurrency);
			
			statusView = (TextView) findViewById(R.id.idTextView);
			
			// Uses the class-name key that the list screen writes; if the extra is absent, sale is
			// null, the next line throws, and the catch below logs it.
			sale = (SaleEntry) this.getIntent().getSerializableExtra(SaleEntry.class.getName());
			
			dateField.setText(DateUtils.formatLong(sale.getDate()));
			taxableSaleField.setText(app.getCurrencySymbol() + MoneyFormat.format(sale.getTaxableSales()));
			nonTaxableSaleField.setText(app.getCurrencySymbol() + MoneyFormat.format(sale.getNonTaxableSales()));
			taxCollectedField.setText(app.getCurrencySymbol() + MoneyFormat.format(sale.getTaxCollected()));
			// Unlike the three amounts above, the total is appended as returned by getTotal,
			// without going through MoneyFormat.
			grossSaleField.setText(app.getCurrencySymbol() + sale.getTotal());
			defaultCurrencyField.setText(app.getCurrency());
			
			Button b = (Button) findViewById(R.id.pictureButton);
			
			// Enabled when at least one of the two photos exists, and disabled when neither does.
			b.setEnabled(sale.isFirstPhoto() || sale.isSecondPhoto());
			
			showAdBanner(AdSize.BANNER);

        } catch (Exception e) {
        	
        	if(e.getMessage()!=null) {
    			Log.e("DailySalesRecordViewActivity",e.getMessage());
    		}
    		
    		this.logError("DailySalesRecordViewActivity","onCreate",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("DailySalesRecordViewActivity",t.getMessage());
    		}
    	}
	}
	
	public void viewPictures(View v){
		this.viewPictures(sale);
	}
	
	public void deleteRecord(View v){
		this.deleteRecord(sale);
	}
	public void editRecord(View v){
		this.editRecord(sale);
	}
	
	public void emailRecord(View v) {
		this.emailRecord(sale,false);
	}
}
