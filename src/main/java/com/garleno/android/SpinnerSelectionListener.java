/*
 * Item-selected listener that recolours the spinner's first child, cast to a TextView, to black
 * each time an item is chosen. A failed cast or a missing child is logged through the activity.
 */
package com.garleno.android;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Turns the text of the selected spinner item black, on any screen.
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final AbstractDSRActivity activity;

	SpinnerSelectionListener(AbstractDSRActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position,
			long id) {
		try {
			((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("SpinnerSelectionListener", e.getMessage());
			}
			activity.logError("SpinnerSelectionListener", "onItemSelected", e);
		}
	}

	/**
	 * A cleared selection changes nothing.
	 */
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

}
