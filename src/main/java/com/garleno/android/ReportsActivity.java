/*
 * Menu screen for reports: emailed reports, bar charts, a tax-rates screen and online backup. Each
 * of the three dialog methods builds a three-button AlertDialog whose listeners receive this
 * activity. runReport starts the email report task when the app is missing or reports a network
 * connection. Both kinds of back lead to the main screen.
 */
package com.garleno.android;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.garleno.android.tasks.SendDSRReportsEmailTask;
import com.garleno.barchart.ChartPeriod;
import com.google.android.gms.ads.AdSize;

import java.util.Date;

public class ReportsActivity extends AbstractDSRActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.reports);
            refresh(savedInstanceState);
            this.showAdBanner(AdSize.BANNER);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("ReportsActivity", ex.getMessage());
            logError("ReportsActivity", "onCreate", ex);
        } catch (Throwable ew) {
            if (ew.getMessage() != null)
                Log.e("ReportsActivity", ew.getMessage());
        }
    }

    public void emailReport(View view) {

        // setButton, setButton2 and setButton3 fill the dialog's three button slots, each with a
        // listener that keeps this activity.
        AlertDialog reportOption = new AlertDialog.Builder(this).create();
        
        reportOption.setTitle(getResources().getString(R.string.emailReporDialogTitle));
        // Assumes the account info holds a customer, whose email is shown as the report destination.
        reportOption.setMessage(getResources().getString(R.string.emailReporDialogMessage) + " " + app.getAccountInfo().getCustomer().getEmail());
        reportOption.setButton(getResources().getString(R.string.emailReporDialogOption1), new EmailReportOption1Listener(this));
        reportOption.setButton2(getResources().getString(R.string.emailReporDialogOption2), new EmailReportOption2Listener(this));
        reportOption.setButton3(getResources().getString(R.string.emailReporDialogOption3), new EmailReportOption3Listener(this));
        reportOption.show();
    }

    /**
     * Package-private and final, so classes in this package can call it but subclasses cannot
     * override it.
     */
    final void runReport(String reportType, ChartPeriod period, Date startDate, Date endDate) {
        // A missing app skips the connectivity check and the task starts anyway.
        if (getApp() == null || getApp().isNetworkConnected()) {
            // The report settings reach the task through its constructor; the execute argument is
            // an empty array.
            new SendDSRReportsEmailTask(reportType, period, startDate, endDate).execute(new String[0]);
        } else {
            showMessage("Please connect to the internet and try again!");
        }
    }

    public void barCharts(View view) {

        AlertDialog reportOption = new AlertDialog.Builder(this).create();

        reportOption.setTitle(getResources().getString(R.string.barChartDialogTitle));
        reportOption.setMessage(getResources().getString(R.string.barChartDialogMessage));
        reportOption.setButton(getResources().getString(R.string.barChartDialogOption1), new BarChartOption1Listener(this));
        reportOption.setButton2(getResources().getString(R.string.barChartDialogOption2), new BarChartOption2Listener(this));
        reportOption.setButton3(getResources().getString(R.string.barChartDialogOption3), new BarChartOption3Listener(this));
        reportOption.show();
    }

    public void taxRatesView(View view) {
        // Opens the tax-rates screen through its route action.
        goToActivityByAction(Routes.avalaraTaxRatesActivityName);
    }

    /**
     * Builds a three-button dialog of backup choices; the work starts in the listener of the
     * chosen button.
     */
    public void backupOnline(View view) {

        AlertDialog reportOption = new AlertDialog.Builder(this).create();

        reportOption.setTitle(getResources().getString(R.string.backUpOnlineDialogTitle));
        reportOption.setMessage(getResources().getString(R.string.backUpOnlineDialogMessage));
        reportOption.setButton(getResources().getString(R.string.backUpOnlineDialogOption1), new BackupTodayClickListener(this));
        reportOption.setButton2(getResources().getString(R.string.backUpOnlineDialogOption2), new BackupThisMonthClickListener(this));
        reportOption.setButton3(getResources().getString(R.string.backUpOnlineDialogOption3), new BackupLastMonthClickListener(this));
        reportOption.show();
    }
    
    /**
     * The on-screen and hardware back both call goToMain.
     */
    public void back(View view) {
        goToMain();
    }
    
    @Override
    public void onBackPressed() {
        back(null);
    }
}
