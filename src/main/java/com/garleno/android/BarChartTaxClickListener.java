package com.garleno.android;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class BarChartTaxClickListener implements View.OnClickListener {
	final BarChartAdapter adapter;
	final TextView labelTextView;
	final int index;
	BarChartTaxClickListener(BarChartAdapter adapter,TextView labelTextView,int index){
		this.adapter = adapter;
		this.labelTextView = labelTextView;
		this.index = index;
	}
	public void onClick(View v) {
		// Joins the label and tax value directly; spacing must come from the string resources,
		// and the value is unformatted, unlike the row's MoneyFormat text.
		Toast msg = Toast.makeText(adapter.barChartActivity, 
				adapter.barChartActivity.getResources().getString(R.string.monthYear) 
				+ labelTextView.getText().toString()
				+ adapter.barChartActivity.getResources().getString(R.string.netSalary)
				+ String.valueOf(adapter.barChartActivity.taxCollected[index]), Toast.LENGTH_SHORT);
		msg.show();
		
	}
}
