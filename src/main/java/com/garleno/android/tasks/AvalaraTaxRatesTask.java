/*
 * Looks up tax rates for one postal code on a background thread and opens the tax-rates screen
 * when the lookup succeeds. onPreExecute shows a progress dialog. fetchTaxRates stores any
 * returned rates on the shared application object and returns "success", a user-facing message or
 * "error". showResult dismisses the dialog and acts on that string on the UI thread. The string is
 * the only thing passed from the background step to the UI step.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.garleno.android.Routes;
import com.garleno.android.R;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.model.OperationResult;
import com.garleno.android.http.DsrHttpClient;

public class AvalaraTaxRatesTask extends BaseDSRTask {
	
	private ProgressDialog progressDialog;
	
	private String postalCode;
	private TextView statusText;
	
	public AvalaraTaxRatesTask(String postalCode, ProgressDialog progressDialog,
			TextView statusText) {
		this.postalCode = postalCode;
		this.progressDialog = progressDialog;
		this.statusText = statusText;
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchTaxRates(params);
	}
	
	@Override
    protected void onProgressUpdate(Void... values) {
    	updateProgress(values);
    }
	
	@Override
    protected void onPostExecute(String resultObj) {
    	showResult(resultObj);
    }
	
	/**
	 * A successful call returns "success" even when it carries no rates, and then the previously
	 * stored rates stay in place. A server failure clears the stored rates and builds a message.
	 * For example, a positive error code with message "timeout" gives "There was an error ", then
	 * the dueTo text, then " timeout. ", then the please-try-again text.
	 */
	protected String fetchTaxRates(String... params) {
		try{
			// Prepares a Looper only when this worker thread has none, because Looper.prepare
			// throws if it is called twice on one thread.
			if (Looper.myLooper() == null)
		        Looper.prepare();
			OperationResult result = DsrHttpClient.getInstance().getAvalaraTaxRates(postalCode);
			if(result.isSuccess()){
				if(result.getTaxRates() != null){
					getDsrApplication().setTaxRates(result.getTaxRates());
				}
				return "success";
			}else{
				getDsrApplication().setTaxRates(null);
				String msg = "There was an error ";
				try{
					// Only a positive error code adds the server's reason; zero or a negative code
					// gives just the generic text.
					if(result.getErrorCode() > 0){
						msg += getDsrApplication().getResources().getString(R.string.dueTo) + " " + result.getErrorMessage();
					}					
					msg += ". " + getDsrApplication().getResources().getString(R.string.pleaseTryAgain);
				}catch(Exception e){
					if (e.getMessage() != null)
				    	Log.e("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.doInBackground" + e.getMessage());
				}catch(Throwable t){
					if (t.getMessage() != null)
				    	Log.e("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.doInBackground" + t.getMessage());
				}
				return msg;
			}
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.doInBackground" + e.getMessage());
			getDsrApplication().logException("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.doInBackground", e);
			getDsrApplication().errorState = 6;
			return "error";
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.doInBackground" + t.getMessage());
			getDsrApplication().errorState = 7;
			return "error";
		}
	}

	protected void updateProgress(Void... values) {
		
	}

	/**
	 * Any string other than exactly "success" counts as failure: it is put in statusText, logged
	 * and announced with the end-of-session sound.
	 */
	protected void showResult(String result) {
		try{
			dismissProgress();
			if(result != null && result.equals("success")){
				getDsrApplication().getCurrentActivity().goToActivityByAction(Routes.avalaraTaxRatesActivityName);
			}else{
				statusText.setText(result);
    			Log.e("AvalaraTaxRatesTask", result);
    			NotificationSound.play(SoundType.ENDOFSESSION, result);
			}
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.onPostExecute" + e.getMessage());
			getDsrApplication().logException("AvalaraTaxRatesTask", "onPostExecute", e);
			getDsrApplication().errorState = 6;
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("AvalaraTaxRatesTask", "AvalaraTaxRatesTask.onPostExecute" + t.getMessage());
			getDsrApplication().errorState = 7;
		}finally{
			// The finally block leaves errorState at 0 in every case, including after a catch
			// above sets it to 6 or 7.
			getDsrApplication().errorState = 0;
		}
	}
	
	protected void onPreExecute()
    {
		try{
			getDsrApplication().errorState = 0;
			progressDialog = ProgressDialog.show(getDsrApplication().getCurrentActivity(),
					"Contacting Avalara...", getDsrApplication().getResources().getString(R.string.pleaseWait));
		}catch(Exception e){
			
		}
    }
	
	/**
	 * The null check lets showResult call this even when onPreExecute failed to create a dialog.
	 */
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
