/*
 * Touch handler for TouchImageView that passes every event to its scale detector and then handles
 * one-finger panning. Down records the start point and sets mode 1, move shifts the matrix by the
 * adjusted change since the last point, and up or ACTION_POINTER_UP sets mode back to 0. After
 * each event the matrix is written back and the view is redrawn.
 */
package com.garleno.android;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchImageViewTouchListener implements View.OnTouchListener {
	final TouchImageView touchImageView;
	TouchImageViewTouchListener(TouchImageView touchImageView){
		this.touchImageView = touchImageView;
	}
        @Override 
        public boolean onTouch(View v, MotionEvent event) { 
        	// The detector runs first, so a pinch has already set mode 2 when the move case checks
        	// it, and panning is skipped.
        	touchImageView.scaleDetector.onTouchEvent(event); 
                PointF curr = new PointF(event.getX(), event.getY()); 

                switch (event.getAction()) { 
                case MotionEvent.ACTION_DOWN: 
                        touchImageView.last.set(curr); 
                        touchImageView.start.set(touchImageView.last); 
                        touchImageView.mode=1; 
                        break; 

                case MotionEvent.ACTION_MOVE: 
                        if (touchImageView.mode==1) { 
                                float deltaX = curr.x - touchImageView.last.x; 
                            	float deltaY = curr.y - touchImageView.last.y; 
                                // Each axis passes its raw change together with the view size and
                                // the current scaled image size.
                                float fixTransX = touchImageView.getFixDragTrans(deltaX, touchImageView.viewWidth, touchImageView.origWidth * touchImageView.saveScale);
                                float fixTransY = touchImageView.getFixDragTrans(deltaY, touchImageView.viewHeight, touchImageView.origHeight * touchImageView.saveScale);
                                touchImageView.matrix.postTranslate(fixTransX, fixTransY); 
                                touchImageView.fixTrans();
                                // The last point moves only after a pan, so each move is measured
                                // from the previous one.
                                touchImageView.last.set(curr.x, curr.y); 
                        } 
                        break; 

                case MotionEvent.ACTION_UP: 
                	touchImageView.mode=0; 
                        int xDiff = (int) Math.abs(curr.x - touchImageView.start.x); 
                        int yDiff = (int) Math.abs(curr.y - touchImageView.start.y); 
                        // A release within 3 pixels of the down point on both axes counts as a
                        // tap, e.g. moving 2 px right and 1 px down calls performClick.
                        if (xDiff < 3 && yDiff < 3)
                                touchImageView.performClick(); 
                        break; 

                case MotionEvent.ACTION_POINTER_UP: 
                	touchImageView.mode=0; 
                        break; 
                } 

                touchImageView.setImageMatrix(touchImageView.matrix); 
                touchImageView.invalidate(); 
                return true; // indicate event was handled 
        } 
}
