package com.garleno.android;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the tapped gallery picture in the zoomable view and remembers its position.
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final PictureGalleryActivity activity;

	GalleryItemClickListener(PictureGalleryActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		activity.pictureView.setImageBitmap((Bitmap) activity.adapter.getItem(position));
	}
}
