/*
 * Logs the user out on a background thread and then sends the app to the background. performLogout
 * refreshes the cache, plays the logout sound, waits 1.5 seconds and records the LOGGEDOUT state,
 * returning "success" or "error". showLogoutResult dismisses the dialog held in the static
 * DSRApplication.saveDialog field. It then shows a toast and a notification, moves the task to the
 * back and finishes the current activity; on failure it only logs.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;

import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.SplashActivity;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.model.SessionState;

/**
 * LogoutTask will run the logout process in a separate thread
 *
 */
public class LogoutTask extends BaseDSRTask {
	
	public LogoutTask() {
	}

	@Override
	protected String doInBackground(String... params) {
		return performLogout(params);
	}
	
	@Override
    protected void onProgressUpdate(Void... values) {
    	updateProgress(values);
    }
	
	@Override
    protected void onPostExecute(String resultObj) {
    	showLogoutResult(resultObj);
    }
	
	protected String performLogout(String... params) {
		try{			
			getDsrApplication().refreshCache(getDsrApplication().getCurrentActivity(), null);
			NotificationSound.play(SoundType.LOGOUT, null);
			// While this sleeps, the dialog from onPreExecute stays up. An interrupt lands in the
			// Exception catch, so the LOGGEDOUT update is skipped and "error" is returned.
			Thread.sleep(1500);
			getDsrApplication().updateLoginState(SessionState.LOGGEDOUT);
			return "success";		
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("LogoutTask", "LogoutTask.doInBackground" + e.getMessage());
			getDsrApplication().logException("LogoutTask", "LogoutTask.doInBackground", e);
			getDsrApplication().errorState = 6;
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("LogoutTask", "LogoutTask.doInBackground" + t.getMessage());
			getDsrApplication().errorState = 7;
		}
		return "error";
	}
	
	protected void updateProgress(Void... values) {
		
	}

	protected void showLogoutResult(String result) {
		try{
			dismissProgress();
			if(result != null && result.equals("success")){
				getDsrApplication().showToast(getDsrApplication().getCurrentActivity().getResources().getString(R.string.logoutSuccessful));
				getDsrApplication().showNotification(
						getDsrApplication().getCurrentActivity(),
						getDsrApplication().getCurrentActivity().getResources().getString(R.string.loggedOff),
						SplashActivity.class,
						1, true);
				getDsrApplication().getCurrentActivity().moveTaskToBack(true);
    			getDsrApplication().getCurrentActivity().finish();
			}else{
    			Log.e("LogoutTask", result);
			}
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("LogoutTask", "LogoutTask.onPostExecute" + e.getMessage());
			getDsrApplication().logException("LogoutTask", "onPostExecute", e);
			getDsrApplication().errorState = 6;
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("LogoutTask", "LogoutTask.onPostExecute" + t.getMessage());
			getDsrApplication().errorState = 7;
		}finally{
			// errorState ends at 0 whatever happened above.
			getDsrApplication().errorState = 0;
		}
	}
	
	protected void onPreExecute()
    {
		try{
			getDsrApplication().errorState = 0;
			// The dialog goes into a static field rather than onto this task, so dismissProgress
			// dismisses whichever dialog that field holds when it runs.
			DSRApplication.saveDialog = ProgressDialog.show(getDsrApplication().getCurrentActivity(),
					getDsrApplication().getCurrentActivity().getResources().getString(R.string.loggingOut), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
		}catch(Exception e){}
    }
	
	private void dismissProgress(){		
		try{
			if(DSRApplication.saveDialog != null){
				DSRApplication.saveDialog.dismiss();
				DSRApplication.saveDialog = null;
			}
		}catch(Exception e){

		}
	}

}
