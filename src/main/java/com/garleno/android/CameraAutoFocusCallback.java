package com.garleno.android;

import android.hardware.Camera;
import android.util.Log;

class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
	final CameraActivity cameraActivity;
	CameraAutoFocusCallback(CameraActivity cameraActivity){
		this.cameraActivity = cameraActivity;
	}
	
    public void onAutoFocus(boolean success, Camera camera) {
        try {
        	// Shoots only for a capture the user asked for, and only if the camera screen is still
        	// current and previewing, since focus can complete after leaving it.
        	if(DSRApplication.getCurrentActivity() instanceof CameraActivity &&
    				cameraActivity.pendingCapture && cameraActivity.previewing && cameraActivity.camera != null){

    			cameraActivity.camera.takePicture(null,null,cameraActivity.pictureCallback);
    			cameraActivity.pictureTaken = true;
    			cameraActivity.pendingCapture = false;
    			// previewing false stops a second focus result from taking another picture.
    			cameraActivity.previewing = false;
    		}
        } catch (Exception e) {
        	if(e.getMessage()!= null){
				Log.e("CameraActivity", "myAutoFocusCallback" + e.getMessage());
			}
        	cameraActivity.logError("CameraActivity","myAutoFocusCallback",e);
        }
    }
}
