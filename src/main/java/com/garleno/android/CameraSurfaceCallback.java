/*
 * Surface listener for the camera screen: each size change rebuilds and restarts the preview at
 * the new width and height. Creation and destruction do nothing here.
 */
package com.garleno.android;

import android.util.Log;
import android.view.SurfaceHolder;

class CameraSurfaceCallback implements SurfaceHolder.Callback {
	final CameraActivity cameraActivity;

	CameraSurfaceCallback(CameraActivity cameraActivity) {
		this.cameraActivity = cameraActivity;
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceChanged(SurfaceHolder holder, int type, int width,
			int height) {
		try {
			// The restart is skipped only when previewing is set and a picture has been taken;
			// after a capture previewing is false, so the restart still runs.
			if (!cameraActivity.previewing || !cameraActivity.pictureTaken) {
				cameraActivity.initPreview(width, height);
				cameraActivity.startPreview();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("CameraActivity", "surfaceCreated" + e.getMessage());
			}
			cameraActivity.logError("CameraActivity", "surfaceCreated", e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
