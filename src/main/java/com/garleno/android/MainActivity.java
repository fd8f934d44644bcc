/*
 * Home screen whose buttons lead to sales, reports, tax rates and other options, open an external
 * web login page, or start a logout. onCreate checks the launching intent: a "New_Mobile" extra
 * shows a sync alert, and otherwise an extra keyed by String's class name shows the about screen.
 * The hardware back key is ignored, so the user leaves through the buttons.
 */
package com.garleno.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garleno.android.tasks.LogoutTask;
import com.google.android.gms.ads.AdSize;

public class MainActivity extends AbstractDSRActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try{
    		super.onCreate(savedInstanceState);
	        
    		this.setContentView(R.layout.main);
    		this.refresh(savedInstanceState);
    		
    		String newMobile = (String)this.getIntent().getSerializableExtra("New_Mobile");
    		
    		// The New_Mobile extra takes precedence; when it is present the about screen is not
    		// shown, even if the other extra is set.
    		if(newMobile != null ) {
    			this.showSyncAlert();
    		} else {
    			String fromLogin = (String)this.getIntent().getSerializableExtra(String.class.getName());
    			if(fromLogin != null ) {
        			this.showAbout();
        		}
	    	}
    		
    		showAdBanner(AdSize.BANNER);
    		
		} catch (Exception e) {
				
			if(e.getMessage()!=null) {
				Log.e("MainActivity",e.getMessage());
			}
			
			this.logError("MainActivity","onCreate",e);
		}
		catch (Throwable t) {
			
			if(t.getMessage()!=null) {
				Log.e("MainActivity",t.getMessage());
			}
		}
	}
	
	public void salesView(View v) {
		this.goToSales();
	}
	
	public void reportsView(View v) {
		this.goToReports();
	}
	
	public void quickbooks(View v){
		this.openUrl("https://qbo.intuit.com/qbo28/login?webredir");
	}
	
	public void taxRatesView(View v) {
		 this.goToActivityByAction(Routes.avalaraTaxRatesActivityName);
	}
	
	public void otherView(View v) {
		this.goToOther();
	}
	
	public void logout(View v){
		try{
			// Started with no arguments; this method does no navigation itself.
			new LogoutTask().execute(new String[0]);
       } catch (Exception e) {
           if(e.getMessage()!=null) {
               Log.e("MainActivity", e.getMessage());
           }

           this.logError("MainActivity","Logout",e);
       }
       catch (Throwable t) {

           if(t.getMessage()!=null) {
               Log.e("MainActivity", t.getMessage());
           }
       }
	}
	
	public void openUrl(String url) {
		// If getApp returns null the check is skipped and the browser is opened anyway.
		if(this.getApp()!=null && !this.getApp().isNetworkConnected()) {
			this.showAlert("Please connect to the internet and try again!",false);
		} else {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}
	
	/**
	 * Left empty so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	protected void showAlert(String msg, final boolean closeApp) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The title is "DSR v" followed by the data store's app version.
			builder.setTitle("DSR v" + this.getApp().getDataStore().getAppVersion())
				.setMessage(msg)
				.setCancelable(false)
				.setNeutralButton(android.R.string.ok,new AlertButtonListener(this,builder,closeApp));
	
			AlertDialog alertDialog = builder.create();
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
		} catch (Exception e) {
			// Show no alert, continue
		}
	}
}
