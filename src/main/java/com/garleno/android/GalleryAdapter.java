/*
 * Backs the picture gallery with an in-memory bitmap list. The constructor reads the SaleEntry
 * extra from the activity's intent and decodes up to two photo files into the list, and the
 * gallery then reads it by position. Positions double as item ids.
 */
package com.garleno.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garleno.model.SaleEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's pictures: the photos of the sale entry the screen was opened with, then those
 * added by addImage.
 */
class GalleryAdapter extends BaseAdapter {
	final Context context;
	private final List<Bitmap> images = new ArrayList<Bitmap>();

	GalleryAdapter(Context context, PictureGalleryActivity activity) {
		this.context = context;
		try {
			SaleEntry entry = (SaleEntry) activity.getIntent().getSerializableExtra(SaleEntry.class.getName());
			// Photo 1 is added before photo 2, so when both files exist they take positions 0 and
			// 1. A null entry leaves the list empty.
			if (entry != null && entry.isFirstPhoto()) {
				addPhoto(entry, 1);
			}
			if (entry != null && entry.isSecondPhoto()) {
				addPhoto(entry, 2);
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("PictureGalleryActivity", "GalleryAdapter" + e.getMessage());
			}
			activity.logError("PictureGalleryActivity", "GalleryAdapter", e);
		}
	}

	/**
	 * picNo selects which of the entry's photo files the app returns. The file is decoded in full,
	 * at its stored size.
	 */
	private void addPhoto(SaleEntry entry, int picNo) {
		File image = AbstractDSRActivity.app.getPhotoFile(entry, picNo);
		// A missing file adds nothing.
		if (image.exists()) {
			images.add(BitmapFactory.decodeFile(image.getPath()));
		}
	}

	void addImage(Bitmap bitmap) {
		images.add(bitmap);
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new 150 by 150 view is built on every call; convertView is not reused.
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(images.get(position));
		imageView.setLayoutParams(new Gallery.LayoutParams(150, 150));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}
}
