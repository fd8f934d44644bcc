/*
 * Menu item handler that starts the logout task and returns true, so the click counts as consumed
 * even when starting the task fails.
 */
package com.garleno.android;

import android.util.Log;
import android.view.MenuItem;

import com.garleno.android.tasks.LogoutTask;

/**
 * The Logout menu item: runs the logout task.
 */
class LogoutMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final AbstractDSRActivity activity;
	LogoutMenuItemClickListener(AbstractDSRActivity activity){
		this.activity = activity;
	}
	public boolean onMenuItemClick(MenuItem item) {
		try{
			new LogoutTask().execute();
		}catch(Exception e){
			Log.e("AbstractDSRActivity",e.getMessage());
			this.activity.logError("AbstractDSRActivity","onCreateOptionsMenu",e);
		}catch(Throwable e){
			Log.e("AbstractDSRActivity",e.getMessage());
		}
		return true;
	}
}
