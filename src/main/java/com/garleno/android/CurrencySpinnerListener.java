/*
 * Sets the text of the spinner's first child view to black each time an item is selected. Nothing
 * happens when the selection is cleared.
 */
package com.garleno.android;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class CurrencySpinnerListener implements AdapterView.OnItemSelectedListener {
    final CurrencyDialogListener parent;

    CurrencySpinnerListener(CurrencyDialogListener parent) {
        this.parent = parent;
    }
    
	public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position,
			long id) {
		try {
			((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
			// A missing first child, or one that is not a TextView, ends up here and is logged
			// through the parent's activity.
			parent.activity.logError("DailySalesRecordInsertActivity",
					"onItemSelected", e);

		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("DailySalesRecordInsertActivity", e.getMessage());
			}
		}
	}

	public void onNothingSelected(AdapterView<?> adapterView) {

	}

}
