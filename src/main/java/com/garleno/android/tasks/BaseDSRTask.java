/*
 * Common AsyncTask base taking and returning Strings, giving each task the shared application
 * object.
 */
package com.garleno.android.tasks;

import android.os.AsyncTask;

import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.DSRApplication;

public abstract class BaseDSRTask extends AsyncTask<String, Void, String>{
	
	public DSRApplication getDsrApplication() {
		return AbstractDSRActivity.getApp();
	}
		

}
