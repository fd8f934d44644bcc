/*
 * Menu item handler that calls the activity's showAbout for whatever item it is attached to, and
 * reports the click as consumed.
 */
package com.garleno.android;

import android.view.MenuItem;

class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final AbstractDSRActivity activity;
	MenuItemClickListener(AbstractDSRActivity activity){
		this.activity = activity;
	}
	public boolean onMenuItemClick(MenuItem item) {
		activity.showAbout();
		return true;
	}
}
