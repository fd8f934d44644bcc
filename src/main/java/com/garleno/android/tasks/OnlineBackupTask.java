/*
 * Uploads the sale entries still waiting for backup in a chosen chart period, one request per
 * entry, while a progress dialog blocks the screen. onPreExecute opens the dialog on the UI
 * thread, doInBackground hands off to backup, which gathers the entries and sends each one with
 * its two photo files, and onPostExecute passes the returned status string to showResult, which
 * closes the dialog and plays a sound. The dialog and an error code are static fields of
 * DSRApplication, so other code can see them. Only the exact string "success" counts as success.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.util.Log;

import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.http.DsrHttpClient;
import com.garleno.android.session.SoundType;
import com.garleno.android.session.NotificationSound;
import com.garleno.barchart.ChartPeriod;
import com.garleno.model.OperationResult;
import com.garleno.model.SaleEntry;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;
import com.garleno.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class OnlineBackupTask extends BaseDSRTask {
	
	/**
	 * Only TODAY, THISMONTH and LASTMONTH add entries in backup; any other period leaves the list
	 * empty, so the run ends at the "already backed up" toast.
	 */
	ChartPeriod period;
	
	ArrayList<SaleEntry> entries;

	@Override
	protected String doInBackground(String... params) {
		return backup(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}
	
	public OnlineBackupTask(ChartPeriod period) {
		this.period = period;
		this.entries = new ArrayList<>();
	}

	/**
	 * Returns "success", the licence-expired text, the server's error message or "error"; entries
	 * before a failing one stay marked as backed up.
	 */
	protected String backup(String... params) {
		try {
			Summary summary = getDsrApplication().getAccountInfo();
			if (period == ChartPeriod.TODAY) {
				// TODAY looks up at most one pending sale, keyed by today's value from
				// DateUtils.parseTodayLong; the month periods take a two-element range, start then
				// end, and add every pending sale in it.
				SaleEntry entry = getDsrApplication().getPendingSales().get(DateUtils.parseTodayLong());
				if (entry != null)
					entries.add(entry);
			}
			else
				if (period == ChartPeriod.THISMONTH) {
					Date [] range = getDsrApplication().getMonthToDateRange();
					entries.addAll(getDsrApplication().getPendingSalesBetween(range[0], range[1]));
				}
				else
					if (period == ChartPeriod.LASTMONTH) {
						Date [] range = getDsrApplication().getPreviousMonthRange();
						entries.addAll(getDsrApplication().getPendingSalesBetween(range[0], range[1]));
					}
			// Having nothing pending counts as success; the toast text ends with the period's enum
			// name.
			if (entries.size() == 0) {
				getDsrApplication().showToast(getDsrApplication().getCurrentActivity().getResources().getString(R.string.alreadyBackedUp) + period.name());
				return "success";
			}
			for (int i = 0; i < entries.size(); i++) {
				SaleEntry entry = entries.get(i);
				// A null entry ends the loop quietly, so later entries are not sent and the result
				// is still "success".
				if (entry == null)
					break;
				// The one account summary is reused for every entry: clearing entriesByDate and
				// setting the single entry makes each request carry only this sale, tagged as a
				// BACKUP action.
				summary.setEntriesByDate(null);
				summary.setSingleEntry(entry);
				summary.setAction(UserAction.BACKUP);
				File photo1 = getDsrApplication().getPhotoFile(entry, 1);
				File photo2 = getDsrApplication().getPhotoFile(entry, 2);
				OperationResult result = DsrHttpClient.getInstance().onlineBackup(getDsrApplication().getEmail(), getDsrApplication().getPassword(), summary, entry, photo1, photo2);
				// This check comes after the request, so an expired licence stops the run even if
				// this upload went through, and this entry keeps its pending status.
				if (summary.getRange().isExpired())
					return "licence has Expired";
				// The count is shown before the result is checked, so on a failing second of three
				// entries the toast still shows 2 of 3.
				getDsrApplication().showToast((i + 1) + getDsrApplication().getCurrentActivity().getResources().getString(R.string.of) + entries.size() +getDsrApplication().getCurrentActivity().getResources().getString(R.string.backedUp));
				if (!result.isSuccess())
					return result.getErrorMessage();
				// Status is set only after a successful response, so entries not reached stay
				// pending for a later run.
				getDsrApplication().updateBackupStatus(entry.getReference(), true);
			}
			return "success";
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("OnLineBackUpTask", "SalesEntryRecordTask.doInBackground" + e.getMessage());
			getDsrApplication().logException("OnLineBackUpTask", "SalesEntryRecordTask.doInBackground", e);
			// Code 6 marks an Exception and 7 any other Throwable; both end in "error".
			DSRApplication.errorState = 6;
		} catch (Throwable t) {
			if (t.getMessage() != null)
				Log.e("OnLineBackUpTask", "SalesEntryRecordTask.doInBackground" + t.getMessage());
			DSRApplication.errorState = 7;
		}
		return "error";
	}
	
	/**
	 * The finally block sets errorState back to 0 in every case, so a code set by backup or here
	 * lasts only until the result has been handled.
	 */
	protected void showResult(String result) {
		try {
			dismissProgress();
			if (result != null && result.equals("success")) {
				getDsrApplication().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				NotificationSound.play(SoundType.SUCCESS, getDsrApplication().getCurrentActivity().getResources().getString(R.string.backUpSuccessful));
			}
			else {
				Log.e("OnLineBackUpTask", result);
				NotificationSound.play(SoundType.ENDOFSESSION, result);
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("OnLineBackUpTask", "SalesEntryRecordTask.onPostExecute" + e.getMessage());
			getDsrApplication().logException("OnLineBackUpTask", "onPostExecute", e);
			DSRApplication.errorState = 6;
		} catch (Throwable t) {
			if (t.getMessage() != null)
				Log.e("OnLineBackUpTask", "SalesEntryRecordTask.onPostExecute" + t.getMessage());
			DSRApplication.errorState = 7;
		} finally {
			DSRApplication.errorState = 0;
		}
	}
	@Override
	protected void onPreExecute() {
		try {
			// Clears a code left by an earlier task; if the dialog cannot be shown the error is
			// ignored and the task still runs.
			DSRApplication.errorState = 0;
			DSRApplication.uploadDialog = ProgressDialog.show(getDsrApplication().getCurrentActivity(), getDsrApplication().getCurrentActivity().getResources().getString(R.string.backUpInProgress), getDsrApplication().getCurrentActivity().getResources().getString(R.string.pleaseWait));
		} catch (Exception e) {
		}		
	}
	private void dismissProgress() {
		try {
			if (DSRApplication.uploadDialog != null) {
				DSRApplication.uploadDialog.dismiss();
				// Nulling the static field lets later checks see that no dialog is open.
				DSRApplication.uploadDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Nothing in backup publishes progress, so this hook is empty.
	 */
	protected void updateProgress(Void... values) {
	}

}
