/*
 * Emails one sale record, with up to two photo attachments and a summary of its totals, on a
 * background thread. sendEmail builds the localized subject and body, loads the account summary
 * with just this record and passes it all to the application's report-sending method. It returns
 * "success", "licence has Expired" or "error". showResult plays a success sound naming the
 * recipient or a failure sound. When currentPictures is set, it also returns to the sales screen,
 * and on success first starts an online sync. The progress dialog is kept in the static
 * DSRApplication.syncDialog field rather than on the task.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;

import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.email.EmailType;
import com.garleno.model.SaleEntry;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;
import com.garleno.util.DateUtils;
import com.garleno.util.MoneyFormat;

import java.io.File;

public class EmailRecordTask extends BaseDSRTask {
	
	private SaleEntry report;
	private String recipientEmail;
	/**
	 * Chooses which second paragraph the body uses, and whether showResult moves to the sales
	 * screen and starts a sync afterwards.
	 */
	private boolean currentPictures = false;
	
	public EmailRecordTask(SaleEntry report, String recipientEmail, boolean currentPictures) {
		this.report = report;
		this.recipientEmail = recipientEmail;
		this.currentPictures = currentPictures;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return sendEmail(params);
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
	 * Two nested try blocks mean that failures during the cache refresh and failures while
	 * building or sending the message are both logged and end in "error". The expiry check runs
	 * after the send, so an expired range returns "licence has Expired" even when the email went
	 * out.
	 */
	protected String sendEmail(String... params) {
		try{			
			getDsrApplication().refreshCache(getDsrApplication().getCurrentActivity(), null);
			try{
				File attachment1 = null;
				File attachment2 = null;
				// An attachment stays null when the record lacks that photo, and the nulls are
				// passed to the sender as they are.
				if(report.isFirstPhoto()){
					attachment1 = getDsrApplication().getPhotoFile(report, 1);
				}
				if(report.isSecondPhoto()){
					attachment2 = getDsrApplication().getPhotoFile(report, 2);
				}
				String title = getDsrApplication().getCurrentActivity().getResources().getString(R.string.dsrReport) + " - " + DateUtils.formatLong(report.getDate());
				String content = getDsrApplication().getCurrentActivity().getResources().getString(R.string.hi)
						+ " " + getDsrApplication().getAccountInfo().getCustomer().getFullName() + ", \n\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailFirstParagraph) + "\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPicturesDigital) + "\n\n";
				content += currentPictures ? 
						getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPicturesSecondParagraph)
							: getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailOldPicturesSecondParagraph);
				content += " " + DateUtils.formatLong(report.getDate()) + "\n\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.grossSaleExcTaxDesc)
						+ ": " + getDsrApplication().getCurrencySymbol() + report.getTotal() + "\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.taxableSaleDesc)
						+ ": " + getDsrApplication().getCurrencySymbol() + MoneyFormat.format(report.getTaxableSales()) + "\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.nonTaxableSaleDesc)
						+ ": " + getDsrApplication().getCurrencySymbol() + MoneyFormat.format(report.getNonTaxableSales()) + "\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.taxCollectedDesc)
						+ ": " + getDsrApplication().getCurrencySymbol() + MoneyFormat.format(report.getTaxCollected()) + "\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.noOfPhotosDesc)
						+ ": " + report.getPhotoCount() + ((report.getPhotoCount() > 0) ? ("\n\n" + getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailPicturesAtatched) + ".") : "") + "\n";
				content += getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailExcelReports)
						+ getDsrApplication().getCurrentActivity().getResources().getString(R.string.kindRegards);
				
				boolean result = false;
				Summary summary = getDsrApplication().getAccountInfo();
				// Clears the summary's per-date entries and sets this record as its single entry
				// with action BACKUP before the summary is passed to the sender.
				summary.setEntriesByDate(null);
				summary.setSingleEntry(report);
				summary.setAction(UserAction.BACKUP);
				result = getDsrApplication().sendEmailWithReports(EmailType.EMAILRECORD, title, content, summary, report,
						attachment1, attachment2, null);
				if(summary.getRange().isExpired())
					return "licence has Expired";
				if(result)
					return "success";
			}catch(Exception e){
				if (e.getMessage() != null)
		    		Log.e("DSRRecordEmailTask", e.getMessage());
				getDsrApplication().logException("DSRRecordEmailTask", "sendEmail", e);
			}catch(Throwable t){
				if (t.getMessage() != null)
		    		Log.e("DSRRecordEmailTask", t.getMessage());
					
			}
		}catch(Exception e){
			if (e.getMessage() != null)
	    		Log.e("DSRRecordEmailTask", e.getMessage());
			getDsrApplication().logException("DSRRecordEmailTask", "sendEmail", e);
		}catch(Throwable t){
			if (t.getMessage() != null)
	    		Log.e("DSRRecordEmailTask", t.getMessage());
				
		}
		// Reached when the send returns false or any exception is caught above.
		return "error";
	}
	
	protected void updateProgress(Void... values) {
		
	}

	/**
	 * On success the sound plays whether or not currentPictures is set. On failure with
	 * currentPictures, the user is still sent back to sales, but no sync is started.
	 */
	protected void showResult(String result) {
		try{
			dismissProgress();
			if(result != null && result.equals("success")){
				if(currentPictures){
					new OnlineSyncTask(true).execute(new String[0]);
					getDsrApplication().getCurrentActivity().goToSales();
					getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				}
				NotificationSound.play(SoundType.LOGIN, getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailSuccessfullySentTo) + " " + recipientEmail);
			}else{
				Log.e("DSRRecordEmailTask", result);
				NotificationSound.play(SoundType.ENDOFSESSION, getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailNotSent));
				if(currentPictures)
					getDsrApplication().getCurrentActivity().goToSales();
			}
		}catch(Exception e){
			if (e.getMessage() != null)
		    	Log.e("DSRRecordEmailTask", "EmailSendTask.onPostExecute" + e.getMessage());
			getDsrApplication().logException("DSRRecordEmailTask", "onPostExecute", e);
			getDsrApplication().errorState = 6;
		}catch(Throwable t){
			if (t.getMessage() != null)
		    	Log.e("DSRRecordEmailTask", "EmailSendTask.onPostExecute" + t.getMessage());
			getDsrApplication().errorState = 7;
		}finally{
			getDsrApplication().errorState = 0;
		}
	}
	
	protected void onPreExecute()
    {
		try{
			getDsrApplication().errorState = 0;
			DSRApplication.syncDialog = ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.sendingEmailTo) + " " + recipientEmail,
					getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
		}catch(Exception e){
			
		}
    }
	
	/**
	 * Dismisses and clears the static dialog; with no dialog shown this does nothing.
	 */
	private void dismissProgress(){
		try{
			if(DSRApplication.syncDialog != null){
				DSRApplication.syncDialog.dismiss();
				DSRApplication.syncDialog = null;
			}
		}catch(Exception e){

		}
	}

}
