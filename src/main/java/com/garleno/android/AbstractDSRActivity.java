/*
 * Base list screen for the app's activities. In onCreate, onStart, onResume and onRestart it
 * rebinds the static app field to the DSRApplication instance, and the first three also register
 * it as the current activity. onStart, onRestart and every startActivity ask the application to
 * redirect if the user is logged out. Navigation helpers build Intents from Routes action names
 * and pass them to app.startActivityWithData, dismissing the application's progress dialog
 * afterwards. Record actions and confirmation dialogs connect SaleEntry objects to listener
 * classes or tasks. Subclasses call refresh after setContentView and may call showAdBanner; the
 * AdView it creates is then paused, resumed and destroyed here.
 */
package com.garleno.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.android.tasks.EmailRecordTask;
import com.garleno.android.tasks.SalesEntryRecordTask;
import com.garleno.model.SaleEntry;
import com.garleno.model.UserAction;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AbstractDSRActivity extends ListActivity {
	
	/**
	 * Static, so one value is shared by every instance of this class and its subclasses. Each
	 * onCreate, onStart, onResume and onRestart overwrites it, so it holds whatever the most
	 * recent callback stored and is null before any onCreate has run.
	 */
	public static DSRApplication app = null;
		
	/**
	 * Null unless a subclass calls showAdBanner; the lifecycle overrides below check for null
	 * before pausing, resuming or destroying it.
	 */
	protected AdView adView;
	
	/**
	 * Never assigned in this class; a subclass must set it before deleteRecord is called, because
	 * that method writes to it and hands it to the delete task.
	 */
	protected TextView statusView;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
	    super.onCreate(savedInstanceState);
	       
	    // Initialise Application Object
	    app = (DSRApplication) getApplicationContext();
	    // The cast application context is replaced by its getInstance result, then this activity
	    // is registered with setCurrentActivity.
	    app = app.getInstance();
	    app.setCurrentActivity(this);
	}
	
	/**
	 * Subclasses call this from onCreate after setContentView. Exceptions are logged to Logcat and
	 * through logError, while Errors go only to Logcat. The finally block dismisses the progress
	 * dialog whether or not restoration succeeded.
	 */
	public void refresh(Bundle savedInstanceState) {
		try {
			app.restoreActivity(this, savedInstanceState);			
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			logError("AbstractDSRActivity", "refresh", e);
		} catch (Error err) {
			if (err.getMessage() != null) {
				Log.e("AbstractDSRActivity", err.getMessage());
			}
		} finally {
			app.dismissProgressDialog();
		}
	}
	
	public void viewPictures(SaleEntry salesEntry) {
		try {

			// The gallery opens when at least one photo flag is set. A null entry, or one with
			// neither photo, shows the noPictures toast instead.
			if (salesEntry != null && (salesEntry.isFirstPhoto() || salesEntry.isSecondPhoto())) {
				Intent intent = new Intent(Routes.pictureGalleryActivityName);
				// The entry is passed under the SaleEntry class name as its key, the same key
				// editRecord uses.
				intent.putExtra(SaleEntry.class.getName(), salesEntry);
				goToIntent(intent);
			} else {
				app.showToast(getResources().getString(R.string.noPictures));
			}			
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", "viewPictures" + e.getMessage());
			}
			logError("AbstractDSRActivity", "viewPictures", e);
		}
	}
	
	public void deleteRecord(SaleEntry salesEntry) {
		statusView.setText("");
		// Starts the task with the DELETE action and gives it the freshly cleared status view.
		new SalesEntryRecordTask(salesEntry, UserAction.DELETE, statusView).execute();
	}	

	public void editRecord(SaleEntry salesEntry) {
		Intent intent = new Intent(Routes.dailySalesRecordEditActivityName);
		intent.putExtra(SaleEntry.class.getName(), salesEntry);
		goToIntent(intent);
	}

	/**
	 * The message depends on which photo is missing. With no first photo it asks for the first
	 * picture, with only the first it asks for the second, and with both present no message is
	 * set. A null entry throws inside the try and is only logged.
	 */
	public void showTakePictureAlert(final SaleEntry salesEntry) {
		try {

			AlertDialog alertDialog = new AlertDialog.Builder(AbstractDSRActivity.this).create();
			alertDialog.setTitle(getResources().getString(R.string.salesPicture));

			if (!salesEntry.isFirstPhoto()) {
				alertDialog.setMessage(getResources().getString(R.string.takeFirstPicture));
			} else if (!salesEntry.isSecondPhoto()) {
				alertDialog.setMessage(getResources().getString(R.string.takeSecondPicture));
			}

			alertDialog.setButton(getResources().getString(R.string.yesDialog), new YesPictureListener(
					AbstractDSRActivity.this, salesEntry));
			alertDialog.setButton2(getResources().getString(R.string.noDialog), new NoPictureListener(
					AbstractDSRActivity.this, salesEntry));
			alertDialog.show();

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", "showTakePictureAlert" + e.getMessage());
			}
			logError("AbstractDSRActivity", "showTakePictureAlert", e);
		}
	}
	
	protected void showEmailRecordAlert(final SaleEntry salesEntry) {
		try {

			AlertDialog alertDialog = new AlertDialog.Builder(AbstractDSRActivity.this).create();
			alertDialog.setTitle(getResources().getString(R.string.salesPictureEmail));
			// The customer's email is appended to the message. If the account info or customer is
			// missing, the exception is caught and logged, and no dialog appears.
			alertDialog.setMessage(getResources().getString(R.string.salesPictureEmailMessage)
					+ " " + app.getAccountInfo().getCustomer().getEmail());
			alertDialog.setButton(getResources().getString(R.string.yesDialog), new YesEmailRecordListener(
					AbstractDSRActivity.this, salesEntry));
			alertDialog.setButton2(getResources().getString(R.string.noDialog), new NoEmailRecordListener(
					AbstractDSRActivity.this));
			alertDialog.show();

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", "showEmailRecordAlert" + e.getMessage());
			}
			logError("AbstractDSRActivity", "showEmailRecordAlert", e);
		}
	}
	
	public void emailRecord(SaleEntry salesEntry, boolean includePictures) {
		// When the application reports no network, the user is asked to connect. Otherwise an
		// EmailRecordTask starts with the customer's email and the includePictures flag.
		if (getApp() != null && !getApp().isNetworkConnected()) {
			showMessage("Please connect to the internet and try again!");
		} else {
			new EmailRecordTask(salesEntry, app.getAccountInfo().getCustomer()
					.getEmail(), includePictures).execute();
		}
	}
	
	public void showAbout() {
		showMessage(getResources().getString(R.string.dsrFeatures) + "\n\n" + getResources().getString(R.string.contractDetails) + "\ninfo@company.example\nhttp://company.example");
	}	
	
	public void showSyncAlert() {
		try {

			AlertDialog alertDialog = new AlertDialog.Builder(AbstractDSRActivity.this).create();
			alertDialog.setTitle(getResources().getString(R.string.onlineSyncTaskTitle));
			alertDialog.setMessage(getResources().getString(R.string.onlineSyncTaskMessage));
			alertDialog.setButton(getResources().getString(R.string.yesDialog), new SyncDialogListener(
					AbstractDSRActivity.this));
			alertDialog.setButton2(getResources().getString(R.string.noDialog), new ActivityExitDialogListener(
					AbstractDSRActivity.this));
			alertDialog.show();

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", "showDSRRemindersAlert" + e.getMessage());
			}
			logError("AbstractDSRActivity", "showDSRRemindersAlert", e);
		}
	}	
	
	
	/**
	 * Builds the dialog on the application's shared alertBuilder field, so each call replaces the
	 * builder stored there. The title is DSR plus the stored app version. setCancelable(false)
	 * means only the OK button closes it. Any failure, such as an unavailable data store, is
	 * swallowed and no dialog appears.
	 */
	protected  void showMessage(String message) {
		try {
		    app.alertBuilder = new AlertDialog.Builder(this);
		    String appVersion = "";
		    	appVersion = " v" + app.getDataStore().getAppVersion();
		   
			app.alertBuilder
			.setTitle("DSR" + appVersion)
		    .setMessage(message)
		    .setCancelable(false)
		    .setNeutralButton(android.R.string.ok,
		        new DialogDismissListener(AbstractDSRActivity.this));
	
			AlertDialog alert = app.alertBuilder.create();
			alert.show();
		} catch (Exception e) {
			// Ignore this
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// The upload and save dialogs are static on DSRApplication and outlive this activity.
			// A showing one is dismissed and cleared; one that exists but is hidden is left in
			// place.
			if (DSRApplication.uploadDialog != null) {
				if (DSRApplication.uploadDialog.isShowing()) {
					DSRApplication.uploadDialog.dismiss();
					DSRApplication.uploadDialog = null;
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		try {
			if (DSRApplication.saveDialog != null) {
				if (DSRApplication.saveDialog.isShowing()) {
					DSRApplication.saveDialog.dismiss();
					DSRApplication.saveDialog = null;
				}
			}
		} catch (Exception e) {
			// do nothing
		}
	
		// Resets the static error flag that onCreateOptionsMenu sets to 6 when it fails.
		DSRApplication.errorState = 0;
		
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			app.logException("AbstractDSRActivity", "adView onDestroy", e);
		}
		// Cleared after destruction so a later null check skips the destroyed view.
		adView = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			app.logException("AbstractDSRActivity", "adView onResume", e);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-registers this activity, since another activity's callbacks may have changed the
		// shared application state in the meantime, then restores it with no saved Bundle. This
		// call sits outside any try block.
		app = (DSRApplication) getApplicationContext();
	    app = app.getInstance();
	    app.setCurrentActivity(this);
		
		app.restoreActivity(this, null);
		
		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			app.logException("AbstractDSRActivity", "adView onResume", e);
		}
	}
	
	
	/* Multiple Page Customisation */
	public synchronized void goToLogin() {
		goToActivityByAction(Routes.loginActivityName);
	}
	
	public synchronized void goToMain() {
		goToActivityByAction(Routes.mainActivityName);
	}
	
	/**
	 * From_Login is always added under the String class name key, whatever fromLogin is.
	 * New_Mobile is added only when fromLogin is true, and a null Boolean throws on unboxing.
	 */
	public synchronized void goToMain(Boolean fromLogin) {
		Intent intent = new Intent(Routes.mainActivityName);
		intent.putExtra(String.class.getName(), "From_Login");
		if (fromLogin) {
			intent.putExtra("New_Mobile", "New_Mobile");
		}
		goToIntent(intent);
	}
	
	public synchronized void goToSales() {
		goToActivityByAction(Routes.salesActivityName);
	}
	
	public synchronized void goToReports() {
		goToActivityByAction(Routes.reportsActivityName);
	}
	
	public synchronized void goToOther() {
		goToActivityByAction(Routes.otherActivityName);
	}
	
	/**
	 * Both this method and goToIntent route the start through app.startActivityWithData. Failures
	 * are logged rather than thrown, and the finally block always dismisses the progress dialog.
	 * Both methods are synchronized on this activity.
	 */
	public synchronized void goToActivityByAction(String action) {
		try {
			app.startActivityWithData(this, new Intent(action));
		}  catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			logError("AbstractDSRActivity", "goToActivity", e);
		} finally {
			app.dismissProgressDialog();
		}
		
		
	}
	
	public synchronized void goToIntent(Intent intent) {
		try {
			app.startActivityWithData(this, intent);
		}  catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			logError("AbstractDSRActivity", "goToActivity", e);
		} finally {
			app.dismissProgressDialog();
		}
	}
	
	/**
	 * Adds About (id 1) and Logout (id 2), each with a listener bound to this activity. On failure
	 * it logs, sets errorState to 6 and still returns true, so the menu shows any items already
	 * added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  super.onCreateOptionsMenu(menu);
	  try {
		  MenuItem about = menu.add(Menu.NONE, 1,
		         Menu.NONE, getResources().getString(R.string.aboutMenu));
		  about.setIcon(android.R.drawable.ic_dialog_info);
		  about.setOnMenuItemClickListener(new MenuItemClickListener(AbstractDSRActivity.this));
		  MenuItem logout = menu.add(Menu.NONE, 2,
		         Menu.NONE, getResources().getString(R.string.logoutMenu));
		  logout.setIcon(android.R.drawable.ic_lock_power_off);
		  logout.setOnMenuItemClickListener(new LogoutMenuItemClickListener(AbstractDSRActivity.this));
		  
	  } catch (Exception e) {
		  Log.e("AbstractDSRActivity", "onCreateOptionsMenu " + e.getMessage());
		  logError("AbstractDSRActivity", "onCreateOptionsMenu", e);
		  DSRApplication.errorState = 6;
	  }
	  return true;
	}
	
	@Override 
	public void onBackPressed() {
		// Back does not finish this activity; it navigates through goToMain instead.
		goToMain();
	}	
		
	/**
	 * Shares plain text with a subject. The message is built from string resources around the
	 * app's store address and offered through a chooser.
	 */
	public void shareApp() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String message = getResources().getString(R.string.shareAppMessage);
		message += "https://play.google.com/store/apps/details?id=com.garleno.android" + getResources().getString(R.string.kindRegardsOnly);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "DSR Android Application");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, "Share via"));
	}
	
	
	/**
	 * The field is set before the view is added, so onDestroy still destroys the AdView if adding
	 * fails. The layout's fullView must be a LinearLayout. Exceptions are logged through the
	 * application and other Throwables only to Logcat, so a failure leaves the screen without a
	 * banner.
	 */
	protected void showAdBanner(AdSize adSize) {
		try {
			
			adView = new AdView(this);
		    adView.setAdUnitId("YOUR_AD_UNIT_ID");		    
		    adView.setAdSize(adSize);
		    LinearLayout layoutView = (LinearLayout) findViewById(R.id.fullView);
		    layoutView.addView(adView);
		    
		    AdRequest adRequest = new AdRequest.Builder()
		        .build();
		    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractDSRActivity", e.getMessage());
			}
			app.logException("AbstractDSRActivity", "showAddMobAdvert", e);
		} catch (Throwable t) {
			if (t.getMessage() != null) {
				Log.e("AbstractDSRActivity", t.getMessage());
			}
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start through this activity, including shareApp's chooser, is followed by the
		// logged-out check.
		app.redirectIfLoggedOut(AbstractDSRActivity.this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		app = (DSRApplication) getApplicationContext();
	    app = app.getInstance();
	    // Only rebinds and checks login; onStart and onResume, which follow, register the current
	    // activity.
	    app.redirectIfLoggedOut(AbstractDSRActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Saves the two URIs held by the application under fixed keys in the Bundle that
	    // subclasses later pass to refresh.
	    outState.putParcelable("vnd.android.cursor.item/accountInfo", app.getAccountInfoUri());
	    outState.putParcelable("vnd.android.cursor.item/dailySales", app.getDailySalesUri());
	  }

	@Override
	protected void onStart() {
		super.onStart();
		// Same rebinding as onCreate, followed by the logged-out check; failures here are caught
		// and logged.
		try {
			app = (DSRApplication) getApplicationContext();
		    app = app.getInstance();
		    app.setCurrentActivity(this);
			app.redirectIfLoggedOut(AbstractDSRActivity.this);
		} catch (Exception e) {
			Log.i("AbstractDSRActivity", "onStart");
			logError("AbstractDSRActivity", "onStart", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Callers pass their class name as heading and their method name as message.
	 */
	public void logError(String heading, String message, Exception e) {
		app.logException(heading, message, e);
	}

	public static DSRApplication getApp() {
		return app;
	}

}
