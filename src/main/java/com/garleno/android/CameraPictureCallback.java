/*
 * Camera callback that hands the captured image bytes to a PhotoSaveTask, which writes them in the
 * background; a failure while starting the task is written to the log and to the activity's error
 * log.
 */
package com.garleno.android;

import android.hardware.Camera;
import android.util.Log;

class CameraPictureCallback implements Camera.PictureCallback {
	final CameraActivity cameraActivity;
	CameraPictureCallback(CameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	public void onPictureTaken(byte[] data, Camera c) {
		try {
			new PhotoSaveTask(cameraActivity).execute(data);

		} catch (Exception e) {
			if(e.getMessage()!= null){
				Log.e("CameraActivity", "onPictureTaken" + e.getMessage());
			}
			cameraActivity.logError("CameraActivity","onPictureTaken",e);
		}
	}
}
