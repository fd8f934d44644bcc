/*
 * Bar chart of sales for the ChartPeriod passed in the intent. onCreate asks the application for
 * that period's entries, sorts them and fills parallel arrays of totals, tax and labels, then
 * records the largest total. Each window-focus change recomputes bar heights against that maximum
 * and sets a BarChartAdapter over the labels on the horizontal list.
 */
package com.garleno.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garleno.barchart.ChartPeriod;
import com.garleno.barchart.HorizontalListView;
import com.garleno.model.SaleEntry;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class BarChartActivity extends AbstractDSRActivity {
  
	private LinearLayout fullView;
	private HorizontalListView listView;
	/**
	 * Package-private; index i in every array refers to the same sorted sale entry.
	 */
	int[] taxHeights;
	int[] totalHeights;
	Double[] totals;
	Double[] taxCollected;
	String[] labels;
	private double maxTotal;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.barchart);
        
    	refresh(savedInstanceState);
        
        fullView = (LinearLayout) findViewById(R.id.fullView);
        listView = (HorizontalListView) findViewById(R.id.listview);
        ChartPeriod period = (ChartPeriod) getIntent().getSerializableExtra(ChartPeriod.class.getName());
        HashMap<Date, SaleEntry> salesEntryMap = app.getSalesByPeriod(period);
		loadSales(salesEntryMap, period);
		if (totals != null && totals.length > 0) {
			maxTotal = Collections.max(Arrays.asList(totals));
			taxHeights = new int[taxCollected.length];
			totalHeights = new int[totals.length];
		}
		showAdBanner(AdSize.BANNER);
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
     super.onWindowFocusChanged(hasFocus);
     updateBars();
    }
	
	private void loadSales(HashMap<Date, SaleEntry> salesEntryMap, ChartPeriod period) {

		if (salesEntryMap != null) {
			Object[] sales = salesEntryMap.values().toArray();
			// Uses SaleEntry's natural ordering, which sets the left-to-right bar order.
			Arrays.sort(sales);

			if (sales != null && sales.length > 0) {

				this.totals = new Double[sales.length];
				this.taxCollected = new Double[sales.length];
				this.labels = new String[sales.length];

				for (int count = 0; count < sales.length; count++) {
					if (sales[count] instanceof SaleEntry) {

						SaleEntry saleEntry = (SaleEntry) sales[count];
						
						this.totals[count] = Double.parseDouble(saleEntry.getTotal());
						this.taxCollected[count] = saleEntry.getTaxCollected();
						
						this.labels[count] = saleEntry.formatForPeriod(period);
					}
				}
			}
		}
	}
	
	private void updateBars() {
		int i;
		int maxHeight;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Bars use 40% of the view height in portrait and 25% in landscape. Before layout the
			// height is 0, so fallbacks of 200 and 130 pixels apply.
			maxHeight = (int) (fullView.getHeight() * 0.4); // 40%
			if (maxHeight == 0) {
				maxHeight = 200;
			}			
		} else {
			maxHeight = (int) (fullView.getHeight() * 0.25); // 25%
			if (maxHeight == 0) {
				maxHeight = 130;
			}			
		}

		for (i = 0; taxCollected != null && i < taxCollected.length; i++) {
			// Each height is maxHeight times the value divided by maxTotal, truncated. With
			// maxHeight 200, maxTotal 500 and a total of 250, the bar is 100.
			taxHeights[i] = (int)((maxHeight*taxCollected[i])/maxTotal);
			totalHeights[i] = (int)((maxHeight*totals[i])/maxTotal);
		}
		
		if (labels != null) {
			BarChartAdapter adapter = new BarChartAdapter(this, this, labels);
	        listView.setAdapter(adapter);
		}
	}	
	
	public void back(View view) {
		goToReports();
	 }

	@Override 
	public void onBackPressed() {
		back(null);
	}
}
