package com.garleno.android;

import android.util.Log;
import android.view.MenuItem;

import com.garleno.android.tasks.LogoutTask;

/**
 * Despite the class name, this menu item runs the logout task.
 */
class ExportMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final AbstractDSRActivity activity;
	ExportMenuItemClickListener(AbstractDSRActivity activity){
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
