package com.garleno.barchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays an adapter's views out side by side in one row that scrolls sideways.
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	/**
	 * Replaces the row's views with the adapter's.
	 */
	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int position = 0; position < adapter.getCount(); position++) {
			row.addView(adapter.getView(position, null, row));
		}
	}
}
