/*
 * Signs a user in. login checks the email with the app's validator and then checks that the
 * password is not empty, focusing the first field that fails. When both pass it starts LoginTask
 * with the trimmed values, the static progress dialog and the message view. Other buttons open the
 * forgot-password, registration and feedback screens or share the app, and onDestroy dismisses the
 * dialog and resets the app's errorState.
 */
package com.garleno.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.android.tasks.LoginTask;
import com.google.android.gms.ads.AdSize;

public class LoginActivity extends AbstractLoginActivity {
	
	private EditText userIdField;
	private EditText passwordField;
	private TextView messageView;
	private static ProgressDialog progressDialog;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.login);
			
			this.refresh(savedInstanceState);
		    
		    userIdField = (EditText) findViewById(R.id.userId);
		    passwordField = (EditText) findViewById(R.id.password);
		    messageView = (TextView) findViewById(R.id.idTextView);
		    
		    // The password is always cleared on creation; the email is pre-filled only when stored
		    // account info, email and password all exist.
		    passwordField.setText("");
		    messageView.setText("");
		    if(app.getAccountInfo()!=null && app.getEmail()!=null && app.getPassword()!=null) {
		    	userIdField.setText(app.getEmail());
		    }
		    
			showAdBanner(AdSize.BANNER);
		    
		} catch (Exception e) {
        	
        	if(e.getMessage()!=null) {
    			Log.e("LoginActivity",e.getMessage());
    		}
    		
    		this.logError("LoginActivity","onCreate",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("LoginActivity",t.getMessage());
    		}
    	}
	}

	public void login(View view) {
		
		final String userId = userIdField.getText().toString().trim();
		// Trimmed, so leading and trailing spaces never become part of the password sent to the
		// task.
		final String password = passwordField.getText().toString().trim();
	    
	    if (!this.app.isValidEmail(userId)) {
	    	this.app.showToast(this.getResources().getString(R.string.enterValidEmail));
	    	userIdField.requestFocus();
	    } else if (TextUtils.isEmpty(password)) {
	    	this.app.showToast(this.getResources().getString(R.string.enterValidPassword));
	    	passwordField.requestFocus();
	    } else {
		    // Clears any earlier error text before the new attempt starts.
		    messageView.setText("");
		    new LoginTask(userId, password, progressDialog, messageView).execute(new String[0]);
	    }
	}
		
	public void emailPassword(View view) {
		this.goToActivityByAction(Routes.forgotPasswordActivityName);
	}
	
	public void register(View view) {
		this.goToActivityByAction(Routes.registrationActivityName);
	}
	
	public void feedback(View view) {
		this.goToActivityByAction(Routes.feedbackActivityName);
	}
	
	public void share(View view) {
		this.shareApp();
	}
	
	@Override
	protected void onDestroy() {
		try {
			if(progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog=null;
			}
		} catch (Exception e) {
			
		}
		// Resets the app's errorState to 0 every time this screen is destroyed.
		this.app.errorState = 0;
		super.onDestroy();
	}
}
