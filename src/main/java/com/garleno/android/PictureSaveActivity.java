/*
 * Shows the saved photo of a sale entry in a zoomable view and records that the picture was saved.
 * onCreate takes the SaleEntry from the intent and loads its second photo if the entry has one,
 * otherwise its first. savePicture stamps the entry's creation time and updates its picture status
 * through the app. On success it caches the entry in the app's daily sales, plays a success sound,
 * and then offers another picture or, after the second photo, an email prompt. On failure or any
 * exception it plays the error sound and returns to the sales screen.
 */
package com.garleno.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.model.SaleEntry;
import com.garleno.util.DateUtils;

import java.io.File;
import java.io.FileInputStream;

public class PictureSaveActivity extends AbstractDSRActivity {

    /**
     * Static, so it is shared across instances; back and savePicture read the intent extra again
     * when it is null.
     */
    private static SaleEntry selectedEntry = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.picturesave);
            refresh(savedInstanceState);
            TouchImageView imgView = (TouchImageView) this.findViewById(R.id.imgView);
            FileInputStream imageInStream = null;
            Bitmap bitmap = null;
            File image = null;
            selectedEntry = (SaleEntry)getIntent().getSerializableExtra(SaleEntry.class.getName());
            // The second photo wins over the first when both flags are set.
            if (selectedEntry != null && selectedEntry.isSecondPhoto()) {
                image = this.getApp().getPhotoFile(selectedEntry, 2);
                if (image.exists()) {
                    imageInStream = new FileInputStream(image.getPath());
                    bitmap = BitmapFactory.decodeStream(imageInStream);
                }
            } else if (selectedEntry != null && selectedEntry.isFirstPhoto()) {
                image = this.getApp().getPhotoFile(selectedEntry, 1);
                if (image.exists()) {
                    imageInStream = new FileInputStream(image.getPath());
                    bitmap = BitmapFactory.decodeStream(imageInStream);
                }
            }
            // Only one branch can open a stream, so a single close here covers both.
            if (imageInStream != null) {
                imageInStream.close();
            }
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);
                // Zoom is capped at four times the fitted size.
                imgView.setMaxZoom(4f);
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("AbstractDSRActivity", "onCreate" + ex.getMessage());
            logError("AbstractDSRActivity", "onCreate", ex);
        }
    }
    
    @Override
    public void onBackPressed() {
        back(null);
    }
    
    public void back(View view) {
        if (selectedEntry == null) {
            selectedEntry = (SaleEntry)getIntent().getSerializableExtra(SaleEntry.class.getName());
        }
        // Back does not leave directly; it shows the take-picture prompt for the entry.
        showTakePictureAlert(selectedEntry);
    }

    public void savePicture(View view) {
        try {
            if (selectedEntry == null) {
                selectedEntry = (SaleEntry)getIntent().getSerializableExtra(SaleEntry.class.getName());
            }
            selectedEntry.setCreatedAt(DateUtils.parseNowDateTime());
            // A result above zero counts as success; zero or less falls through to the error sound
            // and the sales redirect.
            if (app.updatePictureStatus(selectedEntry, false) > 0) {
                // The entry is cached under its date, so later screens read the updated picture
                // state without reloading it.
                app.getDailySales().put(selectedEntry.getDate(), selectedEntry);
                overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
                NotificationSound.play(SoundType.SUCCESS, getResources().getString(R.string.pictureSaved) + DateUtils.formatLong(selectedEntry.getDate()));
                // After a first photo the user may take another; once the second photo exists the
                // next step is emailing the record.
                if (!selectedEntry.isSecondPhoto()) {
                    showTakePictureAlert(selectedEntry);
                } else {
                    showEmailRecordAlert(selectedEntry);
                }
                // Returning here skips the error sound and sales-screen redirect below, which run on a
                // failed save or any exception.
                return;
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("AbstractDSRActivity", "savePicture" + ex.getMessage());
            logError("AbstractDSRActivity", "savePicture", ex);
        }
        NotificationSound.play(SoundType.ENDOFSESSION, getResources().getString(R.string.error));
        goToSales();
    }
}
