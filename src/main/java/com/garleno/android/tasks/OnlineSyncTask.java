/*
 * Syncs the device's daily sales with the server in both directions. sync fetches the server's
 * entries for a window from a fixed start date to today, then compares them date by date with
 * local sales by creation time: a newer server copy replaces the local one and its photos are
 * downloaded, and a newer local copy is uploaded with its photos. Progress is a percentage of
 * photo transfers, published to a busy dialog held on the shared DSRApplication object, which
 * onPreExecute creates and showResult closes. With quiet set, that dialog and the success feedback
 * are skipped, but failures still play a sound.
 */
package com.garleno.android.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.android.http.DsrHttpClient;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.model.OperationResult;
import com.garleno.model.SaleEntry;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;
import com.garleno.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OnlineSyncTask extends AsyncTask<String, String, String> {
	
	/**
	 * Set in the constructor; if parsing throws, the trace is printed and this stays null.
	 */
	private Date fromDate;
	
	private Date toDate;
	
	/**
	 * True suppresses the busy dialog, progress updates and success feedback, but not the failure
	 * sound.
	 */
	private Boolean quiet = false;
	
	public OnlineSyncTask(){
		try {
			this.fromDate = DateUtils.parseSlash("01/09/2013");
			this.toDate = DateUtils.parseTodaySlash();
			this.quiet = false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public OnlineSyncTask(Boolean quiet){
		try {
			this.fromDate = DateUtils.parseSlash("01/09/2013");
			this.toDate = DateUtils.parseTodaySlash();
			this.quiet = quiet;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return sync(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		updateProgress(values);
	}

	protected String sync(String... params) {
		try {
			// One request fetches the server state. If it fails, control falls through to "error"
			// without logging. Local sales are reloaded first so the comparison uses stored data.
			OperationResult result = DsrHttpClient.getInstance().onlineSync(getApp().getEmail(), getApp().getPassword(), getApp().getAccountInfo(), fromDate, toDate);
			if (result.isSuccess()) {
				getApp().loadDailySales();
				// totalSteps counts photos to transfer, which is the remote photo counts plus one
				// per photo flag on entries to upload; steps counts transfers done.
				int totalSteps = 0;
				int steps = 0;
				// Maps each date whose server copy was inserted to its photo count, which drives
				// the download loop.
				HashMap<Date, Integer> pictures = new HashMap<>();
				if ((result.getSummary() != null) && (result.getSummary().getEntriesByDate() != null)) {
					HashMap<Date, SaleEntry> remoteEntries = result.getSummary().getEntriesByDate();
					HashMap<Date, SaleEntry> localEntries = getApp().getDailySales();
					ArrayList<SaleEntry> updateOnline = new ArrayList<>();
					if (remoteEntries.size() > 0) {
						// Store remote entries that are missing locally or newer than the local copy
						Boolean remoteIsNewer = false;
						// Example: server copy created 10:00, local 09:00 on the same date, so the
						// server copy is newer, the local sale is deleted and the server one
						// inserted; equal times change nothing in either direction.
						for (Date date: remoteEntries.keySet().toArray(new Date[1])) {
							remoteIsNewer = false;
							if (localEntries.containsKey(date))
								remoteIsNewer = remoteEntries.get(date).getCreatedAt().after(localEntries.get(date).getCreatedAt());
							else
								remoteIsNewer = true;
							if (remoteIsNewer) {
								// The server's copy takes the place of an older local one of that day
								if (localEntries.containsKey(date))
									getApp().deleteSale(localEntries.get(date));
								getApp().insertSale(remoteEntries.get(date), true);
								if (remoteEntries.get(date).getPhotoCount() > 0) {
									pictures.put(date, remoteEntries.get(date).getPhotoCount());
									totalSteps += remoteEntries.get(date).getPhotoCount();
								}
							}
						}
					}
					// Collect local entries that are missing remotely or newer than the remote copy
					if (localEntries.size() > 0) {
						Boolean localIsNewer = false;
						// A local entry is uploaded if the server lacks its date or the server
						// copy was created earlier; a tie, as in the loop above, sends nothing.
						for (Date date: localEntries.keySet().toArray(new Date[1])) {
							localIsNewer = false;
							if (!remoteEntries.containsKey(date))
								localIsNewer = true;
							else
								localIsNewer = remoteEntries.get(date).getCreatedAt().before(localEntries.get(date).getCreatedAt());
							if (localIsNewer) {
								updateOnline.add(localEntries.get(date));
								if (localEntries.get(date).isFirstPhoto())
									totalSteps++;
								if (localEntries.get(date).isSecondPhoto())
									totalSteps++;
							}
						}
					}
					// A failure on one date is logged with code 6 and the loop moves on, so that
					// entry's picture status is not updated and later dates still download.
					for (Date date: pictures.keySet().toArray(new Date[0])) {
						try {
							Integer photoCount = pictures.get(date);
							SaleEntry entry = remoteEntries.get(date);
							for (int i = 0; i < photoCount; i++) {
								// The system property dsr.pictures.url overrides the base address.
								String location = System.getProperty("dsr.pictures.url", "http://203.0.113.49:8090") + "/DSRApp/dsrPictures";
								String form = "emailId=" + getApp().getEmail() + "&password=" + getApp().getPassword() + "&recordDate=" + DateUtils.formatSlash(date) + "&pictureNo=" + (i + 1);
								File file = getApp().getPhotoFile(entry, i + 1);
								// mkdirs makes the whole photo path, parents included, as
								// directories, and the delete then removes the last one or an old
								// photo, leaving only the parent folders for the new file.
								file.mkdirs();
					            if(file.exists()){
					            	file.delete();
					            }
						        URL url = new URL(location);
						        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						        // Connect and read each time out after 30 seconds.
						        urlConnection.setConnectTimeout(30000);
						        urlConnection.setReadTimeout(30000);
						        urlConnection.setInstanceFollowRedirects(true);
						        // The account's email and password go in the body, not in the URL
						        urlConnection.setDoOutput(true);
						        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						        OutputStream request = urlConnection.getOutputStream();
						        request.write(form.getBytes("UTF-8"));
						        request.close();
						        InputStream input = null;
						        OutputStream output = null;
						        // On a read or write error the partial file is deleted and the
						        // error rethrown to the per-date handler.
						        try {
						        	input = urlConnection.getInputStream();
						        	output = new FileOutputStream(file);
						        	copyStream(input, output);
						        } catch (IOException e) {
						        	// No part of a picture is kept
						        	if (output != null)
						        		output.close();
						        	file.delete();
						        	throw e;
						        } finally {
						        	if (output != null)
						        		output.close();
						        	if (input != null)
						        		input.close();
						        	urlConnection.disconnect();
						        }
						        // Index 0 sets the first-photo flag and any later index the
						        // second.
						        if (i == 0)
						        	entry.setFirstPhoto(true);
						        else
						        	entry.setSecondPhoto(true);
						        steps++;
						        // Example: with totalSteps 3, the first photo gives 1 * 100 / 3 =
						        // 33. totalSteps is at least 1 here because only dates with photos
						        // were queued.
						        publishProgress(String.valueOf(steps * 100 / totalSteps));
							}
							getApp().updatePictureStatus(entry, true);
						} catch (Exception e) {
							if (e.getMessage() != null)
								Log.e("OnlineSyncTask", "OnlineSyncTask.doInBackground" + e.getMessage());
							getApp().logException("OnlineSyncTask", "DownloadFileFromURL.doInBackground", e);
							DSRApplication.errorState = 6;
						}
					}
					
					// The guard avoids dividing by zero when no photos were counted.
					if (totalSteps > 0)
						publishProgress(String.valueOf(steps * 100 / totalSteps));
					Summary summary = getApp().getAccountInfo();
					for (int i = 0; i < updateOnline.size(); i++) {
						SaleEntry entry = updateOnline.get(i);
						if (entry == null)
							break;
						summary.setEntriesByDate(null);
						summary.setSingleEntry(entry);
						summary.setAction(UserAction.BACKUP);
						steps++;
						File photo1 = getApp().getPhotoFile(entry, 1);
						File photo2 = getApp().getPhotoFile(entry, 2);
						OperationResult backupResult = DsrHttpClient.getInstance().onlineBackup(getApp().getEmail(), getApp().getPassword(), summary, entry, photo1, photo2);
						// As in a backup, the licence is checked after the request, so expiry ends
						// the sync with that message.
						if (summary.getRange().isExpired())
							return "licence has Expired";
						if (entry.isFirstPhoto())
							steps++;
						if (entry.isSecondPhoto())
							steps++;
						if (totalSteps > 0)
							publishProgress(String.valueOf(steps * 100 / totalSteps));
						if (!backupResult.isSuccess())
							return backupResult.getErrorMessage();
						// After a successful upload the entry is saved locally as an EDIT.
						getApp().saveSale(entry, UserAction.EDIT, true);
					}
					
				}
				// Also reached when the server sent no summary or entry map.
				publishProgress("100");
				return "success";
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("OnlineSyncTask", "OnlineSyncTask.doInBackground" + e.getMessage());
			getApp().logException("OnlineSyncTask", "DownloadFileFromURL.doInBackground", e);
			DSRApplication.errorState = 6;
		} catch (Throwable t) {
			if (t.getMessage() != null)
				Log.e("OnlineSyncTask", "OnlineSyncTask.doInBackground" + t.getMessage());
			DSRApplication.errorState = 7;
		}
		return "error";
	}
	/**
	 * progress[0] is the percent string from sync; a bad value or a missing dialog is logged, not
	 * thrown.
	 */
	protected void updateProgress(String... progress) {
		try {
			if (!quiet)
				getApp().busyDialog.setProgress(Integer.parseInt(progress[0]));
		} catch (Exception e) {
			getApp().logException("OnlineSyncTask", "OnlineSyncTask.onProgressUpdate", e);
		}
	}
	@Override
	protected void onPreExecute() {
		try {
			if (!quiet) {
				DSRApplication.errorState = 0;
				getApp().busyDialog = new ProgressDialog(getApp().getCurrentActivity());
				getApp().busyDialog.setMessage(getApp().getCurrentActivity().getResources().getString(R.string.onlineSyncTask));
				getApp().busyDialog.setIndeterminate(false);
				getApp().busyDialog.setMax(100);
				getApp().busyDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Cancelling only closes the dialog; nothing here stops the background work.
				getApp().busyDialog.setCancelable(true);
				getApp().busyDialog.show();
			}
		} catch (Exception e) {
			getApp().logException("OnlineSyncTask", "OnlineSyncTask.onPreExecute", e);
		}
	}
	/**
	 * After success, daily sales are reloaded even in quiet mode. On failure the raw result is
	 * only logged, and a generic failure text is played with the sound.
	 */
	protected void showResult(String result) {
		try {
			if (!quiet) {
				if (getApp().busyDialog != null) {
					getApp().busyDialog.dismiss();
					getApp().busyDialog = null;
				}
			}
			if (result != null && result.equals("success")) {
				getApp().loadDailySales();
				if (!quiet) {
					NotificationSound.play(SoundType.SUCCESS, getApp().getCurrentActivity().getResources().getString(R.string.onlineSyncSuccessful));
					getApp().getCurrentActivity().refresh(null);
					getApp().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
				}
			}
			else {
				Log.e("OnlineSyncTask", result);
				NotificationSound.play(SoundType.ENDOFSESSION, getApp().getCurrentActivity().getResources().getString(R.string.onlineSyncFailed));
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("OnlineSyncTask", "OnlineSyncTask.onPostExecute" + e.getMessage());
			getApp().logException("OnlineSyncTask", "onPostExecute", e);
			DSRApplication.errorState = 6;
		} catch (Throwable t) {
			if (t.getMessage() != null)
				Log.e("OnlineSyncTask", "OnlineSyncTask.onPostExecute" + t.getMessage());
			DSRApplication.errorState = 7;
		} finally {
			DSRApplication.errorState = 0;
		}
	}
	
	public DSRApplication getApp() {
		return AbstractDSRActivity.getApp();
	}
	/**
	 * Copies in 1 KB chunks until read returns -1. It closes neither stream, so the caller must
	 * close both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
}
