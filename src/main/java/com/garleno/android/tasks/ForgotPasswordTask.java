/*
 * Background task that emails the account's password. onPreExecute shows a progress dialog on the
 * current activity, and doInBackground builds the message from string resources and the account
 * and sends it. onPostExecute then dismisses the dialog and either goes to login with a sound or
 * shows the error text. The stages pass the string success or error between them.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.TextView;

import com.garleno.android.R;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.email.EmailType;

public class ForgotPasswordTask extends BaseDSRTask {

	private ProgressDialog progressDialog;
	private TextView statusView;	
	private boolean showRecipient = false;
		
	
	@Override
	protected String doInBackground(String... params) {
		return sendPasswordEmail(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}	
	
	 /**
	  * The dialog passed in is replaced in onPreExecute, and statusView is written only on
	  * failure. showRecipient chooses between two sets of dialog and notification strings.
	  */
	 public ForgotPasswordTask(ProgressDialog progressDialog, TextView statusView, boolean showRecipient) {
		  super();
		  this.progressDialog = progressDialog;
		  this.statusView = statusView;
		  this.showRecipient = showRecipient;
	 }
	 
	 protected String sendPasswordEmail(String...messages) {
		 try{
				
	  	       String subject;
	  	       String greeting, intro, pwdMessage, regards;
	  	       
	  	       // Refreshes the app's cache for the current activity before the name and password
	  	       // are read below.
	  	       getDsrApplication().refreshCache(getDsrApplication().getCurrentActivity(),null);	  	       
	  	       
	  	       subject = getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPasswordDialogTitle);
	  	       
	  	       greeting = getDsrApplication().getCurrentActivity().getResources().getString(R.string.hi) + " "+getDsrApplication().getAccountInfo().getCustomer().getFullName()  + ", \n\n"+getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailFirstParagraph);
	  	       
	  	       intro = getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPasswordSecondParagraph);
	  	       
	  	       pwdMessage= getDsrApplication().getPassword();
	  	       regards =getDsrApplication().getCurrentActivity().getResources().getString(R.string.kindRegards);
	  	       // The body is the greeting, intro, password, a single quote and the regards text,
	  	       // joined with no added separators, so any spacing has to come from the string
	  	       // resources.
	  	       String message = greeting+intro+pwdMessage+"'" + regards;
	  	       
	  	  		
	  	       
		 	// Only a true result from sendEmail returns success. A false result returns error, and
		 	// so does any exception, through the return after the catches.
		 	if(getDsrApplication().sendEmail(EmailType.EMAILPASSWORD,subject, message, null,null,null,false)){
				//success
				return "success";						
			}
			else{
				//fail
				return "error";					
			}			
			}	
			catch(Exception ex){	
				if(ex.getMessage()!=null)
					Log.e("ForgotPasswordTask", ex.getMessage());
				getDsrApplication().getCurrentActivity().logError("ForgotPasswordTask", "sendEmail", ex);			
			}	
			catch(Throwable er){	
				if(er.getMessage()!=null)
					Log.e("ForgotPasswordTask", er.getMessage());				
			}
			return "error";
		}		
		
	 	protected void showResult(String result) {
			try{
				dismissDialog();
				// A null result, or anything other than success, takes the error branch.
				if(result!=null && result.equals("success")){					
					getDsrApplication().getCurrentActivity().goToLogin();
					
					getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
					
					if(showRecipient)
						NotificationSound.play(SoundType.LOGIN, getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPasswordSuccessfullySentTo) + " " + getDsrApplication().getAccountInfo().getCustomer().getEmail());
					else
						NotificationSound.play(SoundType.LOGIN, getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPasswordNotSent) + " " + getDsrApplication().getAccountInfo().getCustomer().getEmail());					
				}
				else{					
					//if error display error result
					statusView.setText(result);	
					 // The same result text that statusView shows is logged and passed to the
					 // end-of-session sound. It is error whenever doInBackground failed.
					 Log.e("ForgotPasswordTask", result);	
					 NotificationSound.play(SoundType.ENDOFSESSION,result);	
				}								
			} 
			catch(Exception ex){	
				 if(ex.getMessage()!=null)
					 Log.e("ForgotPasswordTask","ForgotPasswordTask.onPostExecute" + ex.getMessage());	
				 getDsrApplication().getCurrentActivity().logError("ForgotPasswordTask", "onPostExecute", ex);
				 getDsrApplication().errorState=6;
			}	
			catch(Throwable er){	
				 if(er.getMessage()!=null)
					 Log.e("ForgotPasswordTask","ForgotPasswordTask.onPostExecute" + er.getMessage());	
				 getDsrApplication().errorState=7;
			}
			finally{				
				getDsrApplication().errorState=0;
			}

	    }	 		
		
		@Override
		protected void onPreExecute() {
			try{
				// errorState is cleared before the dialog is built. If building the dialog throws,
				// progressDialog keeps the value given to the constructor.
				getDsrApplication().errorState=0;
				if(showRecipient)
					progressDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(),  getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPasswordEmailSentTo) + " " + getDsrApplication().getAccountInfo().getCustomer().getEmail(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
				else
					progressDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(),  getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPasswordEmailSent), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
			}
			catch(Exception ex){		
				
			}
		}
			
		private void dismissDialog(){
			try{
				// Clearing the field after the dismiss makes a second call do nothing.
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;								
				}				
			}
			catch(Exception ex){			
				
			}
		}			
		
		/**
		 * Receives onProgressUpdate's values and does nothing with them.
		 */
		protected void updateProgress(Void... progress) {
			
		}
	
	}
