package com.garleno.android;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class BarChartTaxClickListener implements View.OnClickListener {
	final BarChartAdapter adapter;
	final TextView monthTextView;
	final int index;
	BarChartTaxClickListener(BarChartAdapter adapter,TextView monthTextView,int index){
		this.adapter = adapter;
		this.monthTextView = monthTextView;
		this.index = index;
	}
	public void onClick(View v) {
		// Joins month label and net value directly; spacing must come from the string resources,
		// and the value is unformatted, unlike the row's MoneyFormat text.
		Toast msg = Toast.makeText(adapter.barChartActivity, 
				adapter.barChartActivity.getResources().getString(R.string.monthYear) 
				+ monthTextView.getText().toString()
				+ adapter.barChartActivity.getResources().getString(R.string.netSalary)
				+ String.valueOf(adapter.barChartActivity.taxCollected[index]), Toast.LENGTH_SHORT);
		msg.show();
		
	}
}
