/*
 * Registers a new customer on a worker thread, then reacts on the UI thread. onPreExecute opens a
 * progress dialog. doInBackground hands off to register, which stores the credentials on the
 * application object, sends them with a Summary to the server, saves the returned account info and
 * emails a welcome message. register returns the literal "success", a localised failure text, or
 * "error"; showResult turns "success" into navigation to the main screen and shows any other
 * string in statusView. The application's errorState is cleared before the work, set to 6 or 7
 * when an Exception or other Throwable is caught, and reset to 0 at the end of showResult.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.TextView;

import com.garleno.model.Customer;
import com.garleno.model.OperationResult;
import com.garleno.model.OutcomeStatus;
import com.garleno.model.SessionState;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;
import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.http.DsrHttpClient;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.email.EmailType;

public class RegistrationTask extends BaseDSRTask {
	
	/**
	 * Holds the dialog opened in onPreExecute, which replaces the one passed to the constructor;
	 * dismissDialog closes and clears it.
	 */
	private ProgressDialog progressDialog;
	private TextView statusView;	
	private Customer user;
	
		
	@Override
	protected String doInBackground(String... params) {
		// Runs off the UI thread, so the work here reaches the screen only through the returned
		// string, which goes to showResult.
		return register(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Receives exactly the string register returned: "success", a failure text, or "error".
		showResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}	
	
	 public RegistrationTask(Customer userIn,ProgressDialog progressDialog, TextView statusView) {
		  super();
		  user=userIn;
		  this.progressDialog = progressDialog;
		  this.statusView = statusView;
	 }
	 
	 protected String register(String...messages) { 
		try{	
			
			// The credentials go onto the application first because the request below reads them
			// back through its getters.
			getDsrApplication().setEmail(user.getEmail());	
			getDsrApplication().setPassword(user.getPassword());	
			
			
			Summary summary = new Summary(user,null,SessionState.LOGGEDIN,UserAction.LOGIN,OutcomeStatus.SUCCESS,"",Boolean.FALSE);	
			OperationResult result = DsrHttpClient.getInstance().register(getDsrApplication().getEmail(),getDsrApplication().getPassword(),summary);						
			
			// Only on success is the returned account info marked as logged in and saved, when
			// present; the welcome email is then built from it.
			if(result.isSuccess()){
				if(result.getSummary()!=null){	
					result.getSummary().setStatus(SessionState.LOGGEDIN);										
					getDsrApplication().saveAccountInfo(result.getSummary(),true,true);
				}			
				
				//send confirmation email				
				 String subject;
		  	     String greeting, intro, regards,contactNumberLabel,contactNumber,currencyLabel,currency,closingParagraph;
		  	       
					subject = DSRApplication.getCurrentActivity().getResources().getString(R.string.welcomeEmailTitle);
		  	       
					// Reads the name from the application's account info, which the block above
					// has just saved when the server returned a summary.
					greeting = DSRApplication.getCurrentActivity().getResources().getString(R.string.hi) + " "+getDsrApplication().getAccountInfo().getCustomer().getFullName()  + ", \n\n"+getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailFirstParagraph);
		  	       
					intro = DSRApplication.getCurrentActivity().getResources().getString(R.string.thankYouForRegistration1);
		  	       
					contactNumberLabel = DSRApplication.getCurrentActivity().getResources().getString(R.string.regContactNumber);
	  	            contactNumber= getDsrApplication().getAccountInfo().getCustomer().getContactNo();
					currencyLabel = DSRApplication.getCurrentActivity().getResources().getString(R.string.regDefaultCurrency);
	  	            currency= getDsrApplication().getAccountInfo().getCustomer().getCurrency();
	  	            
					closingParagraph = DSRApplication.getCurrentActivity().getResources().getString(R.string.thankYouForRegistration2)+"\n";	  	           
	  	            closingParagraph = closingParagraph+DSRApplication.getCurrentActivity().getResources().getString(R.string.dsrFeatures);
	  	            regards =DSRApplication.getCurrentActivity().getResources().getString(R.string.kindRegards);
			  	       
		  	       // Labels and values are joined with no separator, so any spacing must come from
		  	       // the string resources; only intro is followed by a newline.
		  	       String message = greeting+intro+"\n"+contactNumberLabel+contactNumber+currencyLabel+currency+closingParagraph + regards;
		  	  
		  	       // An exception from sending lands in the outer catch, so register then returns
		  	       // "error" even though the account was already saved.
		  	       getDsrApplication().sendEmail(EmailType.REGISTRATION,subject, message, null,null,null,false);	
				return "success";
			}
			else{	
				
				// Builds the text shown to the user, e.g. with errorCode 3 and errorMessage
				// "taken" it is registrationFailed, dueTo, " taken", ". " and pleaseTryAgain in
				// that order; with errorCode 0 or below the reason part is skipped.
				String message=DSRApplication.getCurrentActivity().getResources().getString(R.string.registrationFailed);
				try{				
					if (result.getErrorCode()>0){
						message =message+DSRApplication.getCurrentActivity().getResources().getString(R.string.dueTo)+ " " + result.getErrorMessage();
					}
					message =message+". "+DSRApplication.getCurrentActivity().getResources().getString(R.string.pleaseTryAgain);	
						
				}
				catch(Exception ex){
					// If building the text throws, the partly built message is still returned
					// rather than "error".
					if(ex.getMessage()!=null)
						Log.e("RegistrationTask", "RegistrationTask.doInBackground" + ex.getMessage());					
				}
				catch(Throwable er){
					if(er.getMessage()!=null)
						Log.e("RegistrationTask", "RegistrationTask.doInBackground" + er.getMessage());					
				}				
				return message;	
			}							
		}
		catch(Exception ex){
			if(ex.getMessage()!=null)
				Log.e("RegistrationTask", "RegistrationTask.doInBackground" + ex.getMessage());	
			getDsrApplication().logException("RegistrationTask", "LoginTask.doInBackground", ex);
			// An Exception is marked with 6 and any other Throwable with 7; both paths fall
			// through to return "error".
			getDsrApplication().errorState=6;			
		}	
		catch(Throwable er){
			if(er.getMessage()!=null)
				Log.e("RegistrationTask", "RegistrationTask.doInBackground" + er.getMessage());	
			getDsrApplication().errorState=7;	
		}
		return "error";	
	}		
	
	/**
	 * Runs on the UI thread and closes the dialog first in every case; any string other than
	 * "success", including "error", is put in statusView and passed to NotificationSound with the
	 * ENDOFSESSION sound.
	 */
	protected void showResult(String result) {
		try{
			dismissDialog();
			
			if(result!=null && result.equals("success")){
				getDsrApplication().getCurrentActivity().goToMain(false);				
				getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				NotificationSound.play(SoundType.SUCCESS,DSRApplication.getCurrentActivity().getResources().getString(R.string.registrationSuccessful));
			}

			else{	
					//if error display error result					
					statusView.setText(result);	
					Log.e("RegistrationTask", result);	
					NotificationSound.play(SoundType.ENDOFSESSION,result);	
					
				}
			
				
		} 
		catch(Exception ex){	
			 if(ex.getMessage()!=null)
				 Log.e("RegistrationTask","RegistrationnTask.onPostExecute" + ex.getMessage());	
			 getDsrApplication().logException("RegistrationTask", "onPostExecute", ex);
			 getDsrApplication().errorState=6;
		}	
		catch(Throwable er){	
			 if(er.getMessage()!=null)
				 Log.e("RegistrationTask","RegistrationnTask.onPostExecute" + er.getMessage());
			 getDsrApplication().errorState=7;
		}
		finally{
			// Runs after either catch too, so errorState is always 0 when showResult returns.
			getDsrApplication().errorState=0;
		}

    }
	
	@Override
	protected void onPreExecute() {
		try{
			getDsrApplication().errorState=0;
			
			// Needs the current activity as context; a failure here is swallowed and
			// progressDialog keeps its previous value.
			progressDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.registeringYou), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));

		}
		catch(Exception ex){		
			
		}
	}
	
	private void dismissDialog(){
		try{
			// The null check and the reset to null make a second call do nothing.
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;								
			}				
		}
		catch(Exception ex){			
			
		}
	}	
	
	protected void updateProgress(Void... progress) {
		
	}
		


}
