/*
 * Changes the account password through the server and reports the outcome on screen. onPreExecute
 * shows a progress dialog, doInBackground runs changePassword, and onPostExecute hands the
 * resulting string to showResult. That string is the only link between the two halves: the literal
 * "success", a localised failure message, or "error" when something threw.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.http.DsrHttpClient;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.email.EmailType;
import com.garleno.model.OperationResult;
import com.garleno.model.SessionState;
import com.garleno.model.Summary;
import com.garleno.util.DateUtils;

public class PasswordChangeTask extends BaseDSRTask {
	
	private String oldPassword;
	
	private String newPassword;
	
	/**
	 * Whatever dialog is passed in is replaced by the one onPreExecute shows; dismissProgress sets
	 * it back to null, so a second dismissal does nothing.
	 */
	private ProgressDialog progressDialog;

	private TextView messageView;
	
	@Override
	protected String doInBackground(String... params) {
		return changePassword(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}
	
	public PasswordChangeTask(String oldPassword, String newPassword, ProgressDialog progressDialog, TextView messageView) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.progressDialog = progressDialog;
		this.messageView = messageView;
	}

	protected String changePassword(String... params) {
		try {
			// Looper.prepare throws on a thread that already has a Looper, so it runs only when
			// the thread has none.
			if (Looper.myLooper() == null)
                Looper.prepare();
			Summary summary = getDsrApplication().getAccountInfo();
			// The account summary sent with the request carries the current date and time as its
			// range start.
			summary.getRange().setStart(DateUtils.parseNowDateTime());
			OperationResult result = DsrHttpClient.getInstance().changePassword(getDsrApplication().getEmail(), oldPassword, newPassword, summary);
			// A success without a returned summary still yields "success", but then nothing is
			// saved, the stored password is not updated and no email is sent.
			if (result.isSuccess()) {
				if (result.getSummary() != null) {
					// The returned summary is marked logged in before it is saved, and the stored
					// password is taken from its customer, not from newPassword.
					result.getSummary().setStatus(SessionState.LOGGEDIN);
					getDsrApplication().saveAccountInfo(result.getSummary(), false, false);
					DSRApplication.setPassword(result.getSummary().getCustomer().getPassword());
					String subject = getDsrApplication().getResources().getString(R.string.passwordChangeEmailHeader);
					// The greeting's name is read through getAccountInfo after saveAccountInfo.
					// The paragraphs are joined as the resources hold them, with a line break
					// added only before dsrFeatures.
					String body = getDsrApplication().getResources().getString(R.string.hi) + " " + getDsrApplication().getAccountInfo().getCustomer().getFullName() + ", \n\n" + getDsrApplication().getString(R.string.emailFirstParagraph) + getDsrApplication().getString(R.string.enterPasswordParagraph2) + getDsrApplication().getString(R.string.thankYouForRegistration3) + "\n" + getDsrApplication().getString(R.string.dsrFeatures) + getDsrApplication().getResources().getString(R.string.kindRegards);
					getDsrApplication().sendEmail(EmailType.PASSWORDCHANGE, subject, body, null, null, null, false);
				}
				return "success";
			}
			else {
				String message = getDsrApplication().getResources().getString(R.string.emailPasswordRequestFailed);
				try {
					// Example: error code 0 gives the base message, then ". " and the retry text;
					// a positive code also inserts dueTo and the server's error message. If
					// building this throws, the text built so far is returned.
					if (result.getErrorCode() > 0)
						message = message + getDsrApplication().getResources().getString(R.string.dueTo) + " " + result.getErrorMessage();
					message = message + ". " + getDsrApplication().getResources().getString(R.string.pleaseTryAgain);
				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e("PasswordChangeTask", "PasswordChangeTask.doInBackground" + e.getMessage());
				} catch (Throwable t) {
					if (t.getMessage() != null)
						Log.e("PasswordChangeTask", "PasswordChangeTask.doInBackground" + t.getMessage());
				}
				return message;
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("PasswordChangeTask", "PasswordChangeTask.doInBackground" + e.getMessage());
			getDsrApplication().logException("PasswordChangeTask", "PasswordChangeTask.doInBackground", e);
			// 6 marks an Exception and 7 any other Throwable; both fall through to return "error",
			// which showResult displays as the message text.
			DSRApplication.errorState = 6;
		} catch (Throwable t) {
			if (t.getMessage() != null)
				Log.e("PasswordChangeTask", "PasswordChangeTask.doInBackground" + t.getMessage());
			DSRApplication.errorState = 7;
		}
		return "error";
	}
	
	protected void showResult(String result) {
		try {
			dismissProgress();
			if (result != null && result.equals("success")) {
				getDsrApplication().getCurrentActivity().goToMain(false);
				getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				NotificationSound.play(SoundType.SUCCESS, getDsrApplication().getResources().getString(R.string.emailPasswordRequestSuccessful));
			}
			else {
				messageView.setText(result);
				Log.e("PasswordChangeTask", result);
				NotificationSound.play(SoundType.ENDOFSESSION, result);
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("PasswordChangeTask", "PasswordChangeTask.onPostExecute" + e.getMessage());
			getDsrApplication().logException("PasswordChangeTask", "onPostExecute", e);
			DSRApplication.errorState = 6;
		} catch (Throwable t) {
			if (t.getMessage() != null)
				Log.e("PasswordChangeTask", "PasswordChangeTask.onPostExecute" + t.getMessage());
			DSRApplication.errorState = 7;
		} finally {
			// errorState is set back to 0 after every outcome, including the catches above.
			DSRApplication.errorState = 0;
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			DSRApplication.errorState = 0;
			// errorState is cleared for this run. A failure to show the dialog is ignored, so the
			// task then runs without one.
			progressDialog = ProgressDialog.show(DSRApplication.getCurrentActivity(), getDsrApplication().getResources().getString(R.string.changingPassword), getDsrApplication().getResources().getString(R.string.pleaseWait));
		} catch (Exception e) {
		}		
	}
	
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	protected void updateProgress(Void... values) {
	}

}
