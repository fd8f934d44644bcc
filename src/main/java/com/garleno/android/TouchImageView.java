package com.garleno.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture to the view and lets it be dragged and pinch-zoomed, always
 * kept within the view's bounds. TouchImageViewTouchListener and TouchImageViewScaleListener
 * drive it.
 */
public class TouchImageView extends ImageView {
	Matrix matrix = new Matrix();
	/** 0 idle, 1 dragging, 2 zooming. */
	int mode = 0;
	PointF last = new PointF();
	PointF start = new PointF();
	float minScale = 1f;
	float maxScale = 3f;
	float saveScale = 1f;
	/** Size of the picture as fitted at scale 1. */
	float origWidth;
	float origHeight;
	int viewWidth;
	int viewHeight;
	ScaleGestureDetector scaleDetector;
	private final float[] values = new float[9];

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new TouchImageViewScaleListener(this));
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new TouchImageViewTouchListener(this));
	}

	public void setMaxZoom(float zoom) {
		maxScale = zoom;
	}

	/**
	 * Moves the picture back so that it covers the view where it is larger than the view, and
	 * stays inside it where it is smaller.
	 */
	void fixTrans() {
		matrix.getValues(values);
		float fixTransX = getFixTrans(values[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(values[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans = Math.min(0, viewSize - contentSize);
		float maxTrans = Math.max(0, viewSize - contentSize);
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > maxTrans) {
			return maxTrans - trans;
		}
		return 0;
	}

	/**
	 * A picture no larger than the view along an axis is not dragged along it.
	 */
	float getFixDragTrans(float delta, float viewSize, float contentSize) {
		return contentSize <= viewSize ? 0 : delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		Drawable drawable = getDrawable();
		if (saveScale == 1f && drawable != null && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			// Fit the picture to the view and centre it.
			float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
					(float) viewHeight / drawable.getIntrinsicHeight());
			origWidth = scale * drawable.getIntrinsicWidth();
			origHeight = scale * drawable.getIntrinsicHeight();
			matrix.setScale(scale, scale);
			matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
			setImageMatrix(matrix);
		}
		fixTrans();
	}
}
