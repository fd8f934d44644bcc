/*
 * Pinch-zoom handler for TouchImageView: it sets mode 2 when a gesture starts, multiplies
 * saveScale by each step's factor, keeps it within minScale and maxScale, applies the same step to
 * the view's matrix, and then calls fixTrans.
 */
package com.garleno.android;

import android.view.ScaleGestureDetector;

class TouchImageViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
	final TouchImageView touchImageView;
	TouchImageViewScaleListener(TouchImageView touchImageView){
		super();
		this.touchImageView = touchImageView;
	}

	@Override 
	public boolean onScaleBegin(ScaleGestureDetector detector) { 
		touchImageView.mode=2;
		return true; 
	} 

	@Override 
	public boolean onScale(ScaleGestureDetector detector) { 
		float scaleFactor = detector.getScaleFactor(); 
		float origScale = touchImageView.saveScale; 
		touchImageView.saveScale *= scaleFactor;
		if (touchImageView.saveScale > touchImageView.maxScale) {
			touchImageView.saveScale = touchImageView.maxScale; 
			// The step is recomputed so the total lands exactly on the limit, e.g. saveScale 2.8,
			// factor 1.25 and maxScale 3 give 3 / 2.8 ≈ 1.07.
			scaleFactor = touchImageView.maxScale / origScale; 
		}
		else if (touchImageView.saveScale < touchImageView.minScale) {
			touchImageView.saveScale = touchImageView.minScale; 
			scaleFactor = touchImageView.minScale / origScale;
		}
		// While the scaled image fits inside the view on either axis, the zoom pivots on the view
		// centre; otherwise it pivots on the fingers' focus point.
		if (touchImageView.origWidth * touchImageView.saveScale <= touchImageView.viewWidth || touchImageView.origHeight * touchImageView.saveScale <= touchImageView.viewHeight)
			touchImageView.matrix.postScale(scaleFactor, scaleFactor, touchImageView.viewWidth / 2, touchImageView.viewHeight / 2);
		else
			touchImageView.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY()); 

		touchImageView.fixTrans();
		return true; 
	} 
}
