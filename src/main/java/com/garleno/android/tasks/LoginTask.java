/*
 * Logs a user in on a background thread. The server is tried first, and the stored account is used
 * when the server refuses for a reason other than error codes 2 and 3. performLogin stores the
 * entered credentials on the application object, calls the HTTP client and saves the returned
 * summary. It returns "success", "licence has Expired", a server message or "error".
 * showLoginResult opens the main screen, plays the login sound and posts a notification on
 * success, or writes the message into errorText. newLogin carries from the background step to the
 * UI step whether a customer was stored before this login.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.TextView;

import com.garleno.android.R;
import com.garleno.android.SplashActivity;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.model.OperationResult;
import com.garleno.model.SessionState;
import com.garleno.android.http.DsrHttpClient;

/**
 * LoginTask will run the login process in a separate thread
 *
 */
public class LoginTask extends BaseDSRTask {
	
	private String username;
	private String password;
	private ProgressDialog progressDialog;
	private TextView errorText;
	
	/**
	 * Set only in performLogin, when no account with a customer was stored; goToMain receives it
	 * on the UI thread.
	 */
	Boolean newLogin=false;
	
	public LoginTask(String username, String password, ProgressDialog progressDialog,
			TextView errorText) {
		this.username = username;
		this.password = password;
		this.progressDialog = progressDialog;
		this.errorText = errorText;
	}

	@Override
	protected String doInBackground(String... params) {
		return performLogin(params);
	}
	
	@Override
    protected void onProgressUpdate(Void... values) {
    	updateProgress(values);
    }
	
	@Override
    protected void onPostExecute(String resultObj) {
    	showLoginResult(resultObj);
    }
	
	/**
	 * The credentials are saved on the application before the call, so the fallback below compares
	 * the stored customer with these new values. A success without a summary is handled like a
	 * failure. Code 2 returns the server's message, and code 3 reports an expired licence.
	 */
	protected String performLogin(String... params) {
		try{
			getDsrApplication().refreshCache(getDsrApplication().getCurrentActivity(), null);
			getDsrApplication().setEmail(username);
			getDsrApplication().setPassword(password);
			OperationResult result = DsrHttpClient.getInstance().login(
					getDsrApplication().getEmail(), 
					getDsrApplication().getPassword(), 
					getDsrApplication().getAccountInfo());
			if(result.isSuccess() && result.getSummary() != null){
				// saveAccountInfo gets true as its second argument only when no customer was
				// stored yet.
				if(getDsrApplication().getAccountInfo() == null
						|| getDsrApplication().getAccountInfo().getCustomer() == null){
					getDsrApplication().saveAccountInfo(result.getSummary(), true, false);
					newLogin=true;
				}else{
					getDsrApplication().saveAccountInfo(result.getSummary(), false, false);
				}
				// An expired status still saves the summary first; only the returned string
				// differs.
				if(result.getSummary().getStatus() == SessionState.LICENCEEXPIRED){
					return "licence has Expired";
				}else{
					return "success";
				}
			}else{
				if(result.getErrorCode() == 2){
					return result.getErrorMessage();
				}else if(result.getErrorCode() == 3){
					return "licence has Expired";
				}else{
					// fall back to the stored account when the server login fails
					if(getDsrApplication().getAccountInfo() != null
							&& getDsrApplication().getAccountInfo().getCustomer() != null
							&& getDsrApplication().getAccountInfo().getCustomer().getEmail().equals(getDsrApplication().getEmail())
							&& getDsrApplication().getAccountInfo().getCustomer().getPassword().equals(getDsrApplication().getPassword())){
						// Reached only when both the stored email and the stored password equal
						// the entered ones. For example, the same email with a different password
						// gets the server's error message instead. Expiry is checked before the
						// session is marked LOGGEDIN and saved.
						if(getDsrApplication().getAccountInfo().getRange().isExpired()){
							return "licence has Expired";
						}
						getDsrApplication().getAccountInfo().setStatus(SessionState.LOGGEDIN);
						getDsrApplication().saveAccountInfo(getDsrApplication().getAccountInfo(), false, false);
						return "success";
					}
					return result.getErrorMessage();
				}
			}
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("LoginTask", "LoginTask.doInBackground" + e.getMessage());
			getDsrApplication().logException("LoginTask", "LoginTask.doInBackground", e);
			getDsrApplication().errorState = 6;
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("LoginTask", "LoginTask.doInBackground" + t.getMessage());
			getDsrApplication().errorState = 7;
		}
		// Reached only after a caught exception; errorState holds 6 or 7 until showLoginResult
		// resets it to 0.
		return "error";
	}
	
	protected void updateProgress(Void... values) {
		
	}

	protected void showLoginResult(String result) {
		try{
			dismissProgress();
			if(result != null && result.equals("success")){
				getDsrApplication().getCurrentActivity().goToMain(newLogin);
				getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				NotificationSound.play(SoundType.LOGIN, getDsrApplication().getCurrentActivity().getResources().getString(R.string.loginSuccessful));
				getDsrApplication().showNotification(
						getDsrApplication().getCurrentActivity(),
						getDsrApplication().getCurrentActivity().getResources().getString(R.string.loggedIn),
						SplashActivity.class,
						1, true);
			}else{
				// Shows the result string as returned, so "error" or "licence has Expired" appears
				// to the user word for word.
				errorText.setText(result);
    			Log.e("LoginTask", result);
    			NotificationSound.play(SoundType.ENDOFSESSION, result);
			}
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("LoginTask", "LoginTask.onPostExecute" + e.getMessage());
			getDsrApplication().logException("LoginTask", "onPostExecute", e);
			getDsrApplication().errorState = 6;
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("LoginTask", "LoginTask.onPostExecute" + t.getMessage());
			getDsrApplication().errorState = 7;
		}finally{
			getDsrApplication().errorState = 0;
		}
	}
	
	protected void onPreExecute()
    {
		try{
			getDsrApplication().errorState = 0;
			progressDialog = ProgressDialog.show(getDsrApplication().getCurrentActivity(),
					getDsrApplication().getCurrentActivity().getResources().getString(R.string.loggingIn), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
		}catch(Exception e){
			
		}
    }
	
	private void dismissProgress(){		
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch(Exception e){

		}
	}

}
