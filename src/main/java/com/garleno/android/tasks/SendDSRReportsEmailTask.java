/*
 * Builds an Excel report of sales between two dates and emails it in the background.
 * sendReportEmail refreshes the application's cache and picks the daily or monthly sales map. It
 * keeps the entries inside the date range, sorts them and hands them to ExcelExporter. It then
 * sends the resulting file with a localised subject and body and deletes the file. The progress
 * dialog is kept in the application's shared syncDialog field between onPreExecute and showResult.
 * sendReportEmail returns only "success" or "error", and showResult then either opens the reports
 * screen or plays an email-not-sent notification.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;

import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.barchart.ChartPeriod;
import com.garleno.email.EmailType;
import com.garleno.excel.ExcelExporter;
import com.garleno.model.SaleEntry;
import com.garleno.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class SendDSRReportsEmailTask extends BaseDSRTask {

	
	/**
	 * Used in this class only in the dialog title and the success notification text.
	 */
	private String recipientEmail;	
	private Date startDate;
	private Date endDate;
	/**
	 * DAILY selects daily sales; any other period, null included, uses the monthly map.
	 */
	private ChartPeriod period;
	
	@Override
	protected String doInBackground(String... params) {
		return sendReportEmail(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}	
	
	 
	 
	
	 public SendDSRReportsEmailTask(String recipientEmailIn, ChartPeriod periodIn,
				Date startDateIn, Date endDateIn) {
		  super();
		  recipientEmail = recipientEmailIn;		 
		  period = periodIn;		  
		  startDate = startDateIn;
		  endDate = endDateIn;
		
	  }
	 
	 protected String sendReportEmail(String...messages) {
		try{					
			
			// Refreshes before reading so the report is built from current sales; if this throws,
			// the outer handlers catch it.
			getDsrApplication().refreshCache(getDsrApplication().getCurrentActivity(),null);					
			try{
					
				HashMap<Date, SaleEntry> dailySales;
				File tempFile;			
				
				if(period==ChartPeriod.DAILY){
					dailySales = getDsrApplication().getSalesByPeriod(period);							
				}
				else{
					dailySales = getDsrApplication().getSalesByPeriod(ChartPeriod.MONTHLY);	
				}
				ArrayList<SaleEntry> toSend = new ArrayList<SaleEntry>();				
				// A null or empty map leaves toSend empty, and the empty list is still passed to
				// the exporter.
				if(dailySales!=null && !dailySales.isEmpty()){
					for(Object key: dailySales.keySet()){						
						SaleEntry entry = dailySales.get(key);						
						// Both bounds are inclusive: an entry dated exactly startDate or endDate
						// is kept, while one a moment after endDate is dropped.
						if(!entry.getDate().before(startDate) && !entry.getDate().after(endDate) ){						
							toSend.add(entry);
						
						}	
					}					
				}	
				
				// Orders the entries by SaleEntry's own compareTo, so the exported rows follow
				// that order.
				Collections.sort(toSend);
				
				
				//build Excel file to send
				ExcelExporter exp = new ExcelExporter(period,startDate,endDate);			
					
				// A null file means no report was produced, so nothing is emailed and the method
				// returns "error".
				tempFile =exp.export(toSend);	
				// No report, no email
				if(tempFile==null)
					return "error";
				
 
		  	       String reportTitle, greeting, periodParagraph, regards;
		  	      
					reportTitle = DSRApplication.getCurrentActivity().getResources().getString(R.string.dsrReport);
		  	           String startDateRep = DateUtils.formatLong(startDate);
					String to = DSRApplication.getCurrentActivity().getResources().getString(R.string.to);
		  	           String endDateRep = DateUtils.formatLong(endDate);
		  	           // The subject takes the shape dsrReport, " - ", the formatted start, " ",
		  	           // to, " ", then the formatted end.
		  	           String subject = reportTitle+" - " +startDateRep+" "+to+" "+endDateRep;
		  	           
		  	           greeting = getDsrApplication().getCurrentActivity().getResources().getString(R.string.hi) + " "+getDsrApplication().getAccountInfo().getCustomer().getFullName()  + ", \n\n"+getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailFirstParagraph);
		  	     
		  	           periodParagraph = getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailReportSecondParagraph)+ " "+ startDateRep + " "+to+" "+endDateRep;  	          
		  	           regards =getDsrApplication().getCurrentActivity().getResources().getString(R.string.kindRegards);
		  	       
		  	           // The greeting already ends with emailFirstParagraph, so the body is the
		  	           // greeting, the period sentence and the sign-off, joined with no extra
		  	           // separators.
		  	           String message = greeting+periodParagraph+regards;
		  	       
		  	       
			  	       
		  	       boolean success = getDsrApplication().sendEmailWithReports(EmailType.DSRREPORT,subject, message, null,null,null,null,tempFile);
		  	       
		  	      // The temporary file is removed whether or not sending succeeded, and a failed
		  	      // delete is ignored.
		  	      try{
					if (tempFile.exists()) 
						tempFile.delete();
				}catch(Exception ex){
					
				}
		  	       
		  	 
			 	if(success){
						//success
						return "success";						
					}
					else{
						//fail
						return "error";					
					}			
				}	
				catch(Exception ex){	
					// Errors while filtering, exporting or sending end here, and the method then
					// returns "error" just below.
					if(ex.getMessage()!=null)
						Log.e("SendDSRReportsEmailTask", ex.getMessage());
					getDsrApplication().logException("SendDSRReportsEmailTask", "sendEmail", ex);			
				}	
				catch(Throwable er){	
					if(er.getMessage()!=null)
						Log.e("SendDSRReportsEmailTask", er.getMessage());				
				}
				return "error";
		}	
		catch(Exception ex){	
			// Reached when refreshCache throws or when anything else outside the inner try fails.
			if(ex.getMessage()!=null)
				Log.e("SendDSRReportsEmailTask", ex.getMessage());	
			getDsrApplication().logException("SendDSRReportsEmailTask", "sendEmail", ex);			
		}	
		catch(Throwable er){	
			if(er.getMessage()!=null)
				Log.e("SendDSRReportsEmailTask", er.getMessage());				
		}
		return "error";
	}		
	
	/**
	 * The raw result string is only logged: for any failure the user sees emailNotSent, while
	 * success shows the recipient address.
	 */
	protected void showResult(String result) {
		try{
			dismissDialog();

			if(result!=null && result.equals("success")){
					getDsrApplication().getCurrentActivity().goToReports();
					
					getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
					
					NotificationSound.play(SoundType.LOGIN, getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailSuccessfullySentTo) + " " + recipientEmail);	
				}
				else{					
					//if error display error result										
					Log.e("SendDSRReportsEmailTask", result);	
					NotificationSound.play(SoundType.ENDOFSESSION, getDsrApplication().getCurrentActivity().getResources().getString(R.string.emailNotSent));		
				}								
		} 
		catch(Exception ex){	
			 if(ex.getMessage()!=null)
				 Log.e("SendDSRReportsEmailTask","EmailSendTask.onPostExecute" + ex.getMessage());	
			 getDsrApplication().logException("SendDSRReportsEmailTask", "onPostExecute", ex);
			 getDsrApplication().errorState=6;
		}	
		catch(Throwable er){	
			 if(er.getMessage()!=null)
				 Log.e("SendDSRReportsEmailTask","EmailSendTask.onPostExecute" + er.getMessage());
			 getDsrApplication().errorState=7;
		}
		finally{
			// Resets errorState to 0 on every path, including after a 6 or 7 set by the catches.
			getDsrApplication().errorState=0;
		}

    }
	
	@Override
	protected void onPreExecute() {
		try{
			getDsrApplication().errorState=0;
			
			// The recipient address is appended to the dialog title; if showing fails, the
			// exception is swallowed and syncDialog keeps its previous value.
			getDsrApplication().syncDialog =ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.sendingEmailTo) + " " + recipientEmail, getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
		}
		catch(Exception ex){		
			
		}
	}
	
	private void dismissDialog(){
		try{
			if(getDsrApplication().syncDialog!=null){
				getDsrApplication().syncDialog.dismiss();
				getDsrApplication().syncDialog=null;								
			}				
		}
		catch(Exception ex){			
			
		}
	}	
	
	protected void updateProgress(Void... progress) {
		
	}
		


}
