/*
 * Sales menu screen that routes to the entry form, the record search, an online sync task, or back
 * to the main screen. The sync starts only when the app is missing or reports a network
 * connection, otherwise a message asks the user to connect.
 */
package com.garleno.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garleno.android.tasks.OnlineSyncTask;
import com.google.android.gms.ads.AdSize;

public class SalesActivity extends AbstractDSRActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sales);
            refresh(savedInstanceState);
            // A banner ad is shown under the menu.
            this.showAdBanner(AdSize.BANNER);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("MainActivity", ex.getMessage());
            logError("MainActivity", "onCreate", ex);
        } catch (Throwable ew) {
            if (ew.getMessage() != null)
                Log.e("MainActivity", ew.getMessage());
        }
    }

    public void saleEntey(View view) {
        goToActivityByAction(Routes.dailySalesRecordInsertActivityName);
    }

    public void viewSales(View view) {
        goToActivityByAction(Routes.searchDailySalesRecordsActivityName);
    }

    public void onlineSync(View view) {
        // A missing app skips the connectivity check and the sync runs anyway.
        if (getApp() == null || getApp().isNetworkConnected()) {
            // The task takes no parameters; an empty array is passed to execute.
            new OnlineSyncTask().execute(new String[0]);
        } else {
            showMessage("Please connect to the internet and try again!");
        }
    }
    
    public void back(View view) {
        goToMain();
    }
    
    /**
     * The hardware back key takes the same route as the on-screen back button, to goToMain.
     */
    @Override
    public void onBackPressed() {
        back(null);
    }
}
