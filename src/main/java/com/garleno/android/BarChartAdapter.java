/*
 * Builds one chart row per label, each with two bars whose heights, amounts and tap handlers come
 * from the owning chart activity's parallel arrays at the same index. The gross bar and the tax
 * bar each get their own listener that toasts that row's value.
 */
package com.garleno.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garleno.util.MoneyFormat;

/**
 * Row count comes from labels; each index also reads the activity's height, value and label
 * arrays, which must be at least as long.
 */
public class BarChartAdapter extends BaseAdapter
{
	final BarChartActivity barChartActivity;
	Activity activity;
	String[] labels;
	
	public BarChartAdapter(BarChartActivity barChartActivity, Activity activity, String[] labels)
	{
		super();
		this.barChartActivity = barChartActivity;
		this.activity = activity;
		this.labels = labels;
	}
	
	@Override
	public int getCount() 
	{
		return labels.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return labels[position];
	}
	
	@Override
	public long getItemId(int position) 
	{
		// Every position gets the same id, the label count, rather than a per-row id.
		return labels.length;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on every call and convertView is not reused, so each shown row
		// gets new views and new listeners.
		View v = activity.getLayoutInflater().inflate(R.layout.barchartrow, null);
		TextView titleText = (TextView) v.findViewById(R.id.title);
		TextView colorText01 = (TextView) v.findViewById(R.id.colortext01);
		TextView colorText02 = (TextView) v.findViewById(R.id.colortext02);
		TextView valueText01 = (TextView) v.findViewById(R.id.text01);
		TextView valueText02 = (TextView) v.findViewById(R.id.text02);
		colorText01.setHeight(barChartActivity.totalHeights[index]);
		colorText02.setHeight(barChartActivity.taxHeights[index]);
		// The title is read from the activity's labels array, while the row count comes from this
		// adapter's labels field.
		titleText.setText(barChartActivity.labels[index]);
		// The currency symbol is put directly in front of the MoneyFormat text of each amount.
		String currencySymbol = AbstractDSRActivity.app.getCurrencySymbol();
		valueText01.setText(currencySymbol + MoneyFormat.format(barChartActivity.totals[index]));
		valueText02.setText(currencySymbol + MoneyFormat.format(barChartActivity.taxCollected[index]));
		// Each listener keeps this row's index and title view, so a tap reports the values at that
		// same index.
		colorText01.setOnClickListener(new BarChartGrossClickListener(this,titleText,index));
		colorText02.setOnClickListener(new BarChartTaxClickListener(this,titleText,index));
		return v;
	}

}
