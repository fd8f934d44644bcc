/*
 * Sends one sales entry insert, edit or delete to the server in the background, then records it
 * locally and refreshes the screen. saveRecord attaches the entry and action to the application's
 * account summary and sends it. It then stores the sale locally along with whether the server call
 * succeeded, and updates the application's daily-sales map, which is keyed by entry date. The
 * progress dialog lives in the application's shared uploadDialog field: onPreExecute opens it and
 * showResult closes it. showResult navigates only when saveRecord returned "success"; an expired
 * licence or a caught error yields another string, which is shown in statusView.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.TextView;

import com.garleno.model.OperationResult;
import com.garleno.model.SaleEntry;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;
import com.garleno.android.R;
import com.garleno.android.http.DsrHttpClient;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;

public class SalesEntryRecordTask extends BaseDSRTask {
		
	private TextView statusView;	
	private SaleEntry entry;
	/**
	 * Decides the dialog title, the local map update and where showResult navigates next.
	 */
	private UserAction action;
	
	public SalesEntryRecordTask(SaleEntry entryIn,UserAction actionIn,TextView statusView) {
		super();
		entry=entryIn;
		action=actionIn;
		this.statusView = statusView;
	}
		
	@Override
	protected String doInBackground(String... args) {
		return saveRecord(args);
	}
	
	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}	
	
	 
	 
	 protected String saveRecord(String...messages) {
		try{
			Summary summary;
			//prepare summary to send record to server			
			
			summary = getDsrApplication().getAccountInfo();
			// Sets the entry and action on the object returned by getAccountInfo, so they travel
			// with the account data in the request.
			summary.setSingleEntry(entry);
			summary.setAction(action);
						
			OperationResult result = DsrHttpClient.getInstance().sendSalesRecord(getDsrApplication().getEmail(),getDsrApplication().getPassword(),summary);	
			
			// Checked after the request, so an expired range returns this message without saving
			// the sale locally or touching the daily-sales map.
			if(summary.getRange().isExpired()){
				//licence issue
				return "licence has Expired";				
			}				
						
			else if(result.isSuccess())
				getDsrApplication().saveSale(entry,action,true);
				
			else				
				getDsrApplication().saveSale(entry,action,false);
			
			// The map holds one entry per date: a delete removes that date, and any other action
			// puts the entry, replacing one already stored for the same date.
			if(action==UserAction.DELETE)
				getDsrApplication().getDailySales().remove(entry.getDate());
			else
				getDsrApplication().getDailySales().put(entry.getDate(),entry);
				
			// Returned also when the server rejected the record, since the local save above still
			// ran with result.isSuccess() as false.
			return "success";	
		}	
		catch(Exception ex){
			if(ex.getMessage()!=null)
				Log.e("SalesEntryRecordTask", "SalesEntryRecordTask.doInBackground" + ex.getMessage());	
			getDsrApplication().logException("SalesEntryRecordTask", "SalesEntryRecordTask.doInBackground", ex);
			getDsrApplication().errorState=6;			
		}	
		catch(Throwable er){
			if(er.getMessage()!=null)
				Log.e("SalesEntryRecordTask", "SalesEntryRecordTask.doInBackground" + er.getMessage());	
			getDsrApplication().errorState=7;	
		}
		return "error";	
	}		
	
	protected void showResult(String result) {
		try{
			dismissDialog();
			
			// Navigation depends on the action: after INSERT or EDIT the user is offered a picture
			// for the entry, and any other action returns to the sales screen.
			if(result!=null && result.equals("success")){
				
				getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				
				// The enum name goes straight into the text, e.g. "Daily Sales Record INSERT
				// Successful".
				NotificationSound.play(SoundType.SUCCESS,"Daily Sales Record " + action.name()+" Successful");	
				if(action==UserAction.INSERT || action==UserAction.EDIT)
					getDsrApplication().getCurrentActivity().showTakePictureAlert(entry);
				else
					getDsrApplication().getCurrentActivity().goToSales();
			}

			else{				
				//if error display error result					
				statusView.setText(result);	
				Log.e("SalesEntryRecordTask", result);	
				NotificationSound.play(SoundType.ENDOFSESSION,result);							
			}					
		} 
		catch(Exception ex){	
			 if(ex.getMessage()!=null)
				 Log.e("SalesEntryRecordTask","SalesEntryRecordTask.onPostExecute" + ex.getMessage());	
			 getDsrApplication().logException("SalesEntryRecordTask", "onPostExecute", ex);
			 getDsrApplication().errorState=6;
		}	
		catch(Throwable er){	
			 if(er.getMessage()!=null)
				 Log.e("SalesEntryRecordTask","SalesEntryRecordTask.onPostExecute" + er.getMessage());
			 getDsrApplication().errorState=7;
		}
		finally{
			// Clears errorState whatever the outcome, so a 6 or 7 set just above does not outlast
			// this method.
			getDsrApplication().errorState=0;
		}

    }
	
	@Override
	protected void onPreExecute() {
		try{
			getDsrApplication().errorState=0;
			// Only INSERT, EDIT and DELETE open a dialog, and any other action leaves uploadDialog
			// untouched; a null action throws here and the exception is swallowed.
			if(action.equals(UserAction.INSERT))		
				getDsrApplication().uploadDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.insertingRecordDialog), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
			else if(action.equals(UserAction.EDIT))
				getDsrApplication().uploadDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.editingRecordDialog), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
			else if(action.equals(UserAction.DELETE))
				getDsrApplication().uploadDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.deletingRecordDialog), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
		}
		catch(Exception ex){		
		}
	}
	
	private void dismissDialog(){
		try{
			// Clearing the shared field lets the next task open a fresh dialog and makes repeat
			// calls do nothing.
			if(getDsrApplication().uploadDialog!=null){
				getDsrApplication().uploadDialog.dismiss();
				getDsrApplication().uploadDialog=null;								
			}				
		}
		catch(Exception ex){			
			
		}
	}

	protected void updateProgress(Void... values) {
		
	}	
	
}
