/*
 * Collects a name, an email, feedback text and a feedback type chosen in a spinner, then builds a
 * plain-text message and hands it to an external app through an ACTION_SEND intent. Back
 * navigation, from both the button and the hardware key, goes to the other-options screen when a
 * customer account is loaded and to login otherwise.
 */
package com.garleno.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdSize;

public class FeedbackActivity extends AbstractDSRActivity {
	private EditText nameField;
	private EditText emailField;
	private EditText feedbackField;
	private Spinner typeSpinner;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		this.refresh(savedInstanceState);
		
		nameField = (EditText) findViewById(R.id.EditTextName);
		emailField = (EditText) findViewById(R.id.EditTextEmail);
		feedbackField = (EditText) findViewById(R.id.EditTextFeedbackBody);
		typeSpinner = (Spinner) findViewById(R.id.spinnerFeedbackType);
		
		typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		
		showAdBanner(AdSize.BANNER);
	}
	
	public void back(View v){
		// All three checks must pass: signed in, account info present and a customer on it; any
		// failure routes to login.
		if (app.isLoggedIn() && app.getAccountInfo() != null && app.getAccountInfo().getCustomer() != null) {
			this.goToOther();
		} else {
			this.goToLogin();	
		}
	}
	@Override
	public void onBackPressed() {
		this.back(null);
	}
	
	public void sendFeedback(View v){
		try{
			String name = nameField.getText().toString();
			String email = emailField.getText().toString();
			String feedback = feedbackField.getText().toString();
			
			// The chosen type goes into both the subject suffix and the first line of the body; if
			// no item is selected this throws and the catch below logs it.
			String type = typeSpinner.getSelectedItem().toString();
			
			// Body layout: type line, blank line, feedback label and text, blank line, then a from
			// label followed by the name and email on separate lines.
			sendEmail(this.getResources().getString(R.string.feedbackmessagesubject) + " - " + type ,this.getResources().getString(R.string.feedbacktype) + ": " +  type + "\n\n"  + this.getResources().getString(R.string.feedback) + ": \n" + feedback + "\n\n " + this.getResources().getString(R.string.feedbackfrom) + ": \n" + name + "\n" + email);
		}
		catch (Exception e) {
    		
        	if(e.getMessage()!=null) {
    			Log.e("FeedbackActivity",e.getMessage());
    		}
    		
    		this.logError("FeedbackActivity","sendFeedback",e);
    	}
    	catch (Throwable t) {
    		
        	if(t.getMessage()!=null) {
    			Log.e("FeedbackActivity",t.getMessage());
    		}
    	}
	}
	
	public void sendEmail(String subject,String messageBody) {
		// Navigation is started before the send intent, so the email app is launched after the
		// screen change.
		this.back(null);
		String[] recipients={"feedback@mail.example"}; 
		
	  	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
	  	// EXTRA_EMAIL takes an array of recipient addresses, not a single string.
	  	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients); 
	  	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	  	// The text/plain type lets any app that accepts plain-text sends offer to handle the
	  	// message.
	  	emailIntent.setType("text/plain"); 
	  	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody); 
	  	startActivity(emailIntent);
	}
}
