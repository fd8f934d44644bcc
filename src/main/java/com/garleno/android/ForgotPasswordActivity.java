/*
 * Lets a user request their password by email once a contact number and secret answer match the
 * customer record the app already holds. emailPassword checks, in order, for an empty contact
 * number, an empty answer, a missing stored customer and a mismatch, showing a toast for the first
 * that applies. Only when everything matches and the device is online does it start
 * ForgotPasswordTask. The static progress dialog is handed to that task and dismissed in
 * onDestroy.
 */
package com.garleno.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.android.tasks.ForgotPasswordTask;
import com.google.android.gms.ads.AdSize;

public class ForgotPasswordActivity extends AbstractLoginActivity{
	
	private EditText userIdField;
	private EditText contactField;
	private EditText answerField;
	private TextView messageView;
	/**
	 * Static and passed unchanged to ForgotPasswordTask; dismissed and cleared in onDestroy if it
	 * is still showing.
	 */
	private static ProgressDialog progressDialog;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.forgotpassword);
			
			this.refresh(savedInstanceState);
		    
		    userIdField = (EditText) findViewById(R.id.userId);
		    contactField = (EditText) findViewById(R.id.contactNo);
		    answerField = (EditText) findViewById(R.id.secretAnswer);
		    messageView = (TextView) findViewById(R.id.idTextView);
		    
		    messageView.setText("");
		    // The user id is only pre-filled when stored account info, email and password are all
		    // present.
		    if(app.getAccountInfo()!=null && app.getEmail()!=null && app.getPassword()!=null) {
		    	userIdField.setText(app.getEmail());
		    }
		    
			showAdBanner(AdSize.BANNER);
		    
		} catch (Exception e) {
        	
        	if(e.getMessage()!=null) {
    			Log.e("ForgotPasswordActivity",e.getMessage());
    		}
    		
    		this.logError("ForgotPasswordActivity","onCreate",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("ForgotPasswordActivity",t.getMessage());
    		}
    	}
	}

	public void emailPassword(View v) {
		String contactNo = contactField.getText().toString().trim();
		String secretAnswer = answerField.getText().toString().trim();
		
		if (TextUtils.isEmpty(contactNo)) {
	    	this.app.showToast(this.getResources().getString(R.string.enterContactNumnber));
	    	contactField.requestFocus();
		} else if (TextUtils.isEmpty(secretAnswer)) {
	    	this.app.showToast(this.getResources().getString(R.string.enterSecretAnswer));
	    	answerField.requestFocus();
		} else if(app.getAccountInfo()!=null && app.getAccountInfo().getCustomer()!=null) {
			// Contact numbers are compared with spaces removed; answers are also lower-cased, so
			// an entered "Blue Sky" matches a stored "bluesky".
			if(!app.getAccountInfo().getCustomer().getContactNo().replace(" ", "").trim().equals(contactNo.replace(" ", "").trim()) || 
					!app.getAccountInfo().getCustomer().getSecretAnswer().toLowerCase().replace(" ", "").trim().equals(secretAnswer.toLowerCase().replace(" ", "").trim())) {
				this.app.showToast(this.getResources().getString(R.string.invlidContactNoOrSecretAnswer));
		    	answerField.requestFocus();
			} else {
				// The connection check only runs when getApp returns an app; otherwise the task
				// starts directly.
				if(this.getApp()!=null && !this.getApp().isNetworkConnected()) {
					this.showMessage("Please connect to the internet and try again!");
				} else {
					new ForgotPasswordTask(progressDialog,messageView,true).execute(new String[0]);
				}
			}
		} else {
			// With no stored customer there is nothing to compare against, so the same
			// invalid-details message is shown.
			this.app.showToast(this.getResources().getString(R.string.invlidContactNoOrSecretAnswer));
		}
	}
	
	public void login(View v) {
		this.goToLogin();
	}
	@Override
	protected void onDestroy() {
		try {
			// Dismissed only when showing; any exception is ignored so super.onDestroy still runs.
			if(progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
}
