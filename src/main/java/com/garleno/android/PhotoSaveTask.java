/*
 * Background task that writes captured image bytes to a photo file of the shared static
 * CameraActivity.sale, marks the matching photo slot as filled, and then opens the picture-save
 * screen with that sale. The completion hooks do nothing, so all work, including navigation,
 * happens on the worker thread.
 */
package com.garleno.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.garleno.model.SaleEntry;

import java.io.File;
import java.io.FileOutputStream;

class PhotoSaveTask extends AsyncTask<byte[], Void, String> {
	final CameraActivity cameraActivity;

	PhotoSaveTask(CameraActivity cameraActivity) {
		this.cameraActivity = cameraActivity;
	}

	protected void onPreExecute() {
	}

	protected String doInBackground(byte[]... data) {
		return savePhoto(data);
	}

	protected String savePhoto(byte[]... data) {
		try {
			// Gives the worker thread a Looper if it has none, so calls made from here that need
			// one can run.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			File pictureFile;
			// Slot 1 is written while no first photo is recorded, otherwise slot 2; the flag
			// update below follows the same test.
			if (!CameraActivity.sale.isFirstPhoto()) {
				pictureFile = AbstractDSRActivity.getApp()
						.getPhotoFile(CameraActivity.sale, 1);
			} else {
				pictureFile = AbstractDSRActivity.getApp()
						.getPhotoFile(CameraActivity.sale, 2);
			}

			pictureFile.mkdirs();

			if (pictureFile.exists()) {
				pictureFile.delete();
			}

			FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
			try {
				fos.write(data[0]);
			} finally {
				fos.close();
			}
			if (!CameraActivity.sale.isFirstPhoto()) {
				CameraActivity.sale.setFirstPhoto(true);
			} else {
				CameraActivity.sale.setSecondPhoto(true);
			}
			Intent pictureSaveIntent = new Intent(Routes.pictureSaveActivityName);
			pictureSaveIntent.putExtra(SaleEntry.class.getName(),
					CameraActivity.sale);
			cameraActivity.goToIntent(pictureSaveIntent);

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("CameraActivity", "Exception in photoCallback"
						+ e.getMessage());
			}
			cameraActivity
					.logError("CameraActivity", "Exception in photoCallback", e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("CameraActivity", "Exception in photoCallback"
						+ e.getMessage());
			}
			// Errors that are not Exceptions skip the error log and only set errorState to 7.
			DSRApplication.errorState = 7;
		}

		return null;
	}

	protected void onPostExecute(String returnString) {
		runLooper(returnString);
	}

	protected void runLooper(String returnString) {
	}
}
