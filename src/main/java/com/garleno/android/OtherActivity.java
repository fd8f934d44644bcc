/*
 * Settings-style screen that routes to feedback, app sharing, password change and back to the main
 * screen. Changing currency first shows a two-button confirmation dialog: the yes button is
 * handled by CurrencyYesListener and the no button by DismissDialogListener, both given this
 * activity.
 */
package com.garleno.android;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class OtherActivity extends AbstractDSRActivity {
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
    		super.onCreate(savedInstanceState);
			setContentView(R.layout.other);
			
			this.refresh(savedInstanceState);
			
			showAdBanner(AdSize.BANNER);

        } catch (Exception e) {
        	
        	if(e.getMessage()!=null) {
    			Log.e("OtherActivity",e.getMessage());
    		}
    		
    		this.logError("OtherActivity","onCreate",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("OtherActivity",t.getMessage());
    		}
    	}
	}

	public void feedback(View v) {
		this.goToActivityByAction(Routes.feedbackActivityName);
	}
	
	public void share(View v) {
		this.shareApp();
	}
	
	public void changePassword(View v) {
		this.goToActivityByAction(Routes.passwordChangeActivityName);
	}
	
	public void changeCurrency(View v) {
		this.showCurrencyDialog();
	}
	
	public void back(View v) {
		this.goToMain();
	}
	
	protected void showCurrencyDialog() {
		try{
			// The dialog is created first and its buttons are then attached with setButton and
			// setButton2 before it is shown.
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setTitle(this.getResources().getString(R.string.changeCurrencyDialogTitle));
			ad.setMessage(this.getResources().getString(R.string.changeCurrencyDialogMessage));
			    ad.setButton(this.getResources().getString(R.string.yesDialog), new CurrencyYesListener(this));
			    ad.setButton2(this.getResources().getString(R.string.noDialog), new DismissDialogListener(this));  
			 ad.show();
		}catch(Exception e) {
			if(e.getMessage()!=null) {
				Log.e("OtherActivity","showTakePictureAlert" + e.getMessage());
			}
			
			this.logError("OtherActivity","showTakePictureAlert", e);
		}
	}
}
