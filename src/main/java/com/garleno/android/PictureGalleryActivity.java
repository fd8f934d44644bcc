/*
 * Shows one sale entry's pictures in a horizontal gallery above a zoomable main view, and adds
 * pictures returned from an outside picker. onCreate inflates the layout, keeps the SaleEntry
 * passed in the intent in a static field, and wires a GalleryAdapter and a click listener to the
 * gallery. onActivityResult turns the returned URI into a file path, reads the image size first,
 * picks a subsampling factor, then decodes the image, appends it to the adapter and shows it in
 * the main view. back uses the stored entry to choose between the record view and the search
 * screen.
 */
package com.garleno.android;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garleno.model.SaleEntry;

public class PictureGalleryActivity extends AbstractDSRActivity {

    GalleryAdapter adapter;
    private Gallery gallery;
    TouchImageView pictureView;
    /**
     * onActivityResult decodes a result only when it carries this code and RESULT_OK.
     */
    private final int galleryRequestCode = 1;
    /**
     * Static, so it is shared by every instance and replaced on each onCreate; back reads it to
     * decide where to return.
     */
    private static SaleEntry selectedEntry = null;
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.picturegallery);
            refresh(savedInstanceState);
            // Null when the intent has no SaleEntry extra, which makes back go to the search
            // screen.
            selectedEntry = (SaleEntry)getIntent().getSerializableExtra(SaleEntry.class.getName());
            pictureView = (TouchImageView) this.findViewById(R.id.picture);

            gallery = (Gallery)this.findViewById(R.id.gallery);
            adapter = new GalleryAdapter(this,this);
            gallery.setAdapter(adapter);
            
            gallery.setOnItemClickListener(new GalleryItemClickListener(this));
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("PictureGalleryActivity", "onCreate" + ex.getMessage());
            logError("PictureGalleryActivity", "onCreate", ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {;
        try {
            String imagePath = null;
            if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {

                // Let's read picked image data - its URI
                Uri pickedImage = data.getData();
                // Let's read picked image path using content resolver
                Cursor cursor = this.managedQuery(pickedImage, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                // managedQuery can give no cursor for a URI the media provider does not resolve;
                // the raw URI path is then used as the file path.
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read; a picked URI points at a single image.
                    cursor.moveToFirst();
                    imagePath = cursor.getString(columnIndex);
                } else {
                    imagePath = pickedImage.getPath();
                }

                if (pickedImage != null) {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Read image dimensions only
                    bitmapOptions.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this call fills outWidth and outHeight without
                    // allocating pixels, so the size is known before the real decode.
                    BitmapFactory.decodeFile(imagePath, bitmapOptions);
                    int imageHeight = bitmapOptions.outHeight;
                    int imageWidth = bitmapOptions.outWidth;

                    //Calculate subsampling ratio
                    int subSampling = 1;
                    // For a 3000x2000 landscape image the width is larger, so subSampling =
                    // round(2000 / 500) = 4. For a 1000x2000 portrait image it is round(1000 /
                    // 750) = 1. A wide but short image, such as 800x200, rounds to 0, which
                    // BitmapFactory treats like 1.
                    if (imageHeight > 500 || imageWidth > 750) {
                        if (imageWidth > imageHeight) {
                            subSampling = Math.round((float)imageHeight / 500);
                        } else {
                            subSampling = Math.round((float)imageWidth / 750);
                        }
                    }

                    bitmapOptions.inSampleSize = subSampling;// Subsample: sample down 1 of each x pixels of each dimension
                    bitmapOptions.inJustDecodeBounds = false;
                    //Decode image
                    Bitmap bMap = BitmapFactory.decodeFile(imagePath, bitmapOptions);

                    // Setting the adapter again makes the gallery rebuild its items so the new
                    // picture appears.
                    adapter.addImage(bMap);
                    gallery.setAdapter(adapter);
                    //Set image in view
                    pictureView.setImageBitmap(bMap);
                    pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
            // The superclass still receives every result, including ones for other request codes.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("PictureGalleryActivity", "onActivityResult" + ex.getMessage());
            logError("PictureGalleryActivity", "onActivityResult", ex);
        }
    }


    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * Sends the stored entry back to the record view so that screen reopens on the same entry.
     */
    public void back(View view) {
        try {
            if (selectedEntry != null) {
                Intent intent = new Intent(Routes.dailySalesRecordViewActivityName);
                intent.putExtra(SaleEntry.class.getName(), selectedEntry);
                goToIntent(intent);
            } else {
                goToActivityByAction(Routes.searchDailySalesRecordsActivityName);
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("PictureGalleryActivity", "back" + ex.getMessage());
            logError("PictureGalleryActivity", "back", ex);
        }
    }
}
