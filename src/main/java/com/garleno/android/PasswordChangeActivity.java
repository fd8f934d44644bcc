/*
 * Changes the signed-in user's password. changePassword looks the fields up again, trims the three
 * inputs and checks, in order: the lengths of the old, new and confirmation passwords, that the
 * two new ones match, and that the old one equals both stored passwords. The first failing check
 * shows its message as a toast and in the message view, then focuses the related field. When all
 * pass and the device is online, PasswordChangeTask runs with the old and new passwords. Back from
 * either the button or the hardware key goes to the other-options screen.
 */
package com.garleno.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.android.tasks.PasswordChangeTask;
import com.google.android.gms.ads.AdSize;

public class PasswordChangeActivity extends AbstractDSRActivity{
	private EditText oldPasswordField;
	
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	
	private TextView messageView;
	/**
	 * Static and passed unchanged to PasswordChangeTask; dismissed and cleared in onDestroy if
	 * still showing.
	 */
	private static ProgressDialog progressDialog;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.passwordchange);
			this.refresh(savedInstanceState);
		    
		    oldPasswordField = (EditText) findViewById(R.id.oldPassword);
		    newPasswordField = (EditText) findViewById(R.id.newPassword1);
		    confirmPasswordField = (EditText) findViewById(R.id.newPassword2);
		    
		    messageView = (TextView) findViewById(R.id.idTextView);
		    
		    // All inputs and the message are cleared on creation, so nothing typed earlier is
		    // shown again.
		    oldPasswordField.setText("");
		    newPasswordField.setText("");
		    confirmPasswordField.setText("");
		    messageView.setText("");
		    
		    showAdBanner(AdSize.BANNER);
		} catch (Exception e) {
        	
        	if(e.getMessage()!=null) {
    			Log.e("PasswordChangeActivity",e.getMessage());
    		}
    		
    		this.logError("PasswordChangeActivity","onCreate",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("PasswordChangeActivity",t.getMessage());
    		}
    	}
	}

	public void changePassword(View v) {
		try{
			// The fields are looked up again on each click, so the checks read the views currently
			// in the layout.
			oldPasswordField = (EditText) findViewById(R.id.oldPassword);
		    newPasswordField = (EditText) findViewById(R.id.newPassword1);
		    confirmPasswordField = (EditText) findViewById(R.id.newPassword2);
		    
		    messageView = (TextView) findViewById(R.id.idTextView);
		    
			String oldPassword = oldPasswordField.getText().toString().trim();
			String password1 = newPasswordField.getText().toString().trim();
			String password2 = confirmPasswordField.getText().toString().trim();
			
			// Lengths of 6 to 30 are accepted after trimming: a 5-character entry is rejected, 6
			// passes, 30 passes, 31 is rejected.
			if (TextUtils.isEmpty(oldPassword) || oldPassword.trim().length()<6 || oldPassword.trim().length()>30) {
		    	this.app.showToast(this.getResources().getString(R.string.enterOldPassword));
		    	messageView.setText(this.getResources().getString(R.string.enterOldPassword));
		    	oldPasswordField.requestFocus();
			} else if (TextUtils.isEmpty(password1) || password1.trim().length()<6 || password1.trim().length()>30) {
		    	this.app.showToast(this.getResources().getString(R.string.enterNewPassword));
		    	messageView.setText(this.getResources().getString(R.string.enterNewPassword));
		    	newPasswordField.requestFocus();
			} else if (TextUtils.isEmpty(password2) || password2.trim().length()<6 || password2.trim().length()>30) {
		    	this.app.showToast(this.getResources().getString(R.string.enterNewPassword));
		    	messageView.setText(this.getResources().getString(R.string.enterNewPassword));
		    	confirmPasswordField.requestFocus();
			} else if(!password1.equals(password2)) {
		    	this.app.showToast(this.getResources().getString(R.string.passwordsDontMarch));
		    	
		    	messageView.setText(this.getResources().getString(R.string.passwordsDontMarch));
		    	newPasswordField.requestFocus();
			} else if(!app.getAccountInfo().getCustomer().getPassword().equals(oldPassword) || !app.getPassword().equals(oldPassword)) {
				this.app.showToast(this.getResources().getString(R.string.dsrServerAuthentication));
		    	messageView.setText(this.getResources().getString(R.string.dsrServerAuthentication));
		    	oldPasswordField.requestFocus();
			} else {
				messageView.setText("");
				if(this.getApp()!=null && !this.getApp().isNetworkConnected()) {
					this.showMessage("Please connect to the internet and try again!");
				} else {
					// Only the old and new passwords go to the task; the confirmation is checked
					// only on this screen.
					new PasswordChangeTask(oldPassword,password1,progressDialog,messageView).execute(new String[0]);
				}
			}
		} catch (Exception e) {
        	
        	if(e.getMessage()!=null) {
    			Log.e("PasswordChangeActivity",e.getMessage());
    		}
    		
    		this.logError("PasswordChangeActivity","changePassword",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("PasswordChangeActivity",t.getMessage());
    		}
    	}
	}
	
	public void back(View v){
		this.goToOther();
	}
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same route as the back button.
		this.back(null);
	}
	@Override
	protected void onDestroy() {
		// Dismissed only when showing; exceptions are ignored so super.onDestroy always runs.
		try {
			if(progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
}
