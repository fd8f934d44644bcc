/*
 * Holds the app's process-wide state: it starts crash and error reporting when the process is
 * created, keeps the signed-in account and the user's sales in static fields, and reads and writes
 * both through the content resolver's account and sales tables. Most getters load lazily, so a
 * null cache triggers refreshAccountInfo or loadDailySales, while the sales readers reload from
 * the database on each call. restoreActivity reads the content URIs that startActivityWithData
 * puts on the intent, refreshes the account cache and sends logged-out users to the splash screen.
 * Exceptions are logged to Log and Mint and then swallowed, so callers see failures as null, zero
 * or false results. Helpers for date ranges, photo paths, notifications and network state are also
 * here.
 */
package com.garleno.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garleno.android.db.DSRSQLiteDatabase;
import com.garleno.android.http.DsrHttpClient;
import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.garleno.email.EmailType;
import com.garleno.barchart.ChartPeriod;
import com.garleno.model.BillingCycle;
import com.garleno.model.Customer;
import com.garleno.model.DateRange;
import com.garleno.model.OperationResult;
import com.garleno.model.SaleEntry;
import com.garleno.model.SessionState;
import com.garleno.model.Summary;
import com.garleno.model.TaxRateSummary;
import com.garleno.model.UserAction;
import com.garleno.util.CurrencyUtil;
import com.garleno.util.DateUtils;
import com.splunk.mint.Mint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are collected by ACRA in silent mode, so a report is sent without showing the user
 * any prompt or dialog; onCreate sets the same mode again on the runtime configuration.
 */
@ReportsCrashes(formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_BUGSENSE_API_KEY", mailTo = "crash-reports@mail.example", mode = ReportingInteractionMode.SILENT)
public class DSRApplication extends Application {

	/**
	 * Assigned in onCreate, so once the platform has created the application object, every later
	 * getInstance call returns that object.
	 */
	private static DSRApplication instance; // Singleton instance

	/**
	 * Held across activities; getNotificationManager and the error paths in refreshAccountInfo
	 * read resources and services from it.
	 */
	private static AbstractDSRActivity currentActivity = null; // Reference to current activity

	/**
	 * Created on first use by getDataStore and reused for all later server requests.
	 */
	private static DsrHttpClient dataStore = null; // Client used for server requests
	
	/**
	 * Keyed by sale date, so the map holds at most one entry per day; when two rows share a date,
	 * the one read later replaces the earlier.
	 */
	private static HashMap<Date,SaleEntry> dailySales = null;
	/**
	 * Rebuilt by getSalesByPeriod on each non-daily request and keyed by the first day of each
	 * month.
	 */
	private static HashMap<Date,SaleEntry> monthlySales = null;
	/**
	 * Rebuilt together with monthlySales and keyed by the first day of January, April, July or
	 * October.
	 */
	private static HashMap<Date,SaleEntry> quarterlySales = null;
	/**
	 * Filled by loadDailySales with the rows whose serverBackedUp flag does not read as true; uses
	 * the same date keys as dailySales.
	 */
	private static HashMap<Date,SaleEntry> pendingSales =  null;// Sale Entries that are not yet backed up to the server

	/**
	 * Summary built from the last row of the account table; reloaded when null.
	 */
	private static Summary accountInfo = null;
	private static SessionState loginState = null;
	/**
	 * Passed between activities as an intent extra; writeAccountValues replaces it with the URI
	 * returned by an insert.
	 */
	private static Uri accountInfoUri;
	/**
	 * Passed between activities alongside accountInfoUri; writeSaleValues replaces it with the URI
	 * returned by a sale insert.
	 */
	private static Uri dailySalesUri;
	/**
	 * Kept only for the length of one query; refreshAccountInfo closes it in a finally block.
	 */
	private static Cursor accountCursor = null;
	private static Cursor salesCursor = null;
	
	private static NotificationManager notificationManager = null;

    /**
     * Together with password, currency and currencySymbol, filled by refreshAccountInfo from the
     * account row; the peek methods read these without touching the database.
     */
    private static String email = null;
    private static String password = null;
    private static String currency = null;
    private static String currencySymbol = null;

	/**
	 * Filled lazily by getResolver and refreshed by restoreActivity.
	 */
	private static ContentResolver contentResolver = null;
	
	/**
	 * Shared dialog handles that any component can set; dismissProgressDialog and
	 * isProgressShowing only act on progressDialog.
	 */
	public static ProgressDialog progressDialog = null;
	public static ProgressDialog syncDialog = null;
	public static ProgressDialog saveDialog = null;
	public static ProgressDialog uploadDialog = null;
	public static ProgressDialog busyDialog = null;
	
	/**
	 * Set to 6 by several catch blocks below; nothing in this class resets it.
	 */
	public static int errorState = 0;
	protected AlertDialog.Builder alertBuilder;
	
	/**
	 * The only instance field holding app data; unlike the static caches it is never loaded from
	 * the database here.
	 */
	private TaxRateSummary taxRates = null;

	/**
	 * Returns the object stored by onCreate; if onCreate has not run yet, a plain constructor call
	 * fills the field and that object is returned from then on.
	 */
	public static DSRApplication getInstance() {
		if (instance == null)
			instance = new DSRApplication();
		return instance;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// Stored first, so code reached from the later steps can already find the application
		// object.
		instance = this;
		// Mint starts before ACRA so that logException, which reports through Mint, works if the
		// ACRA setup fails.
		initMint();
		ACRA.init(this);
		final ACRAConfiguration config = ACRA.getConfig();
		try {
			// Setting the mode can throw a checked configuration exception; it is only logged, and
			// the configuration is applied either way.
			config.setMode(ReportingInteractionMode.SILENT);
		} catch (ACRAConfigurationException e) {
			logException(DSRApplication.class.getSimpleName(), "onCreate", e);
		}
		ACRA.setConfig(config);
		// Cached here from the application context so getNotificationManager does not need a
		// current activity later.
		if (notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	/**
	 * Starts the Mint session with the application context. Errors are caught as well as
	 * exceptions and only logged, so a library that fails to load or start never stops onCreate.
	 */
	public void initMint(){
		try {
			String apiKey = "YOUR_MINT_API_KEY"; 
			Mint.initAndStartSession(DSRApplication.this, apiKey);
		}
		catch (Exception e) {
			if (e.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), e.getMessage());
		}
		catch(Error e) {
			if (e.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), e.getMessage());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	//Methods at Application Level
	public void redirectIfLoggedOut(AbstractDSRActivity activity){
		try{
			// Splash, login, payment and feedback screens must stay reachable without a session,
			// so only other activities are redirected. isLoggedIn may read the account table when
			// the login state is not cached.
			if(!(activity instanceof SplashActivity) && !(activity instanceof AbstractLoginActivity)
					&& !(activity instanceof StripePaymentActivity) && !(activity instanceof FeedbackActivity)
						&& !isLoggedIn()){
				// Any playing notification sound is stopped before the screen closes so it does
				// not carry over into the splash screen.
				NotificationSound.stop();
				activity.finish();
				Intent intent = new Intent();
				intent.setClassName(Routes.packageName, Routes.splashActivityName);
				// The intent is started from the application context rather than from an activity,
				// and Android requires a new task flag in that case.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			}
		}
		catch(Exception exception){
			// If the check or redirect throws, the activity is still finished so a logged-out user
			// does not stay on a protected screen.
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "refresh", exception);
			activity.finish();
		}
	}

	/**
	 * Refreshes the cached account data for the given activity and redirects it when the user is logged out.
	 *
	 * @param activity The component to refresh
	 */
	public void restoreActivity(AbstractDSRActivity activity, Bundle bundle) {
		// Order matters: refreshCache loads the URIs and the account row, and only then can
		// redirectIfLoggedOut judge the login state. A Throwable is caught too, so a failure here
		// never crashes the activity's start-up.
		try{
			Log.i(DSRApplication.class.getSimpleName(), "refresh");
			// The resolver is fetched again on every restore rather than relying on the lazily
			// cached one.
			contentResolver = getContentResolver();
			refreshCache(activity, bundle);
			redirectIfLoggedOut(activity);
		}
		catch (Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "refresh", exception);
		}
		catch (Throwable error){
			if(error.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), error.getMessage());
		}
	}

	/**
	 * Finishes the current activity and starts the next one, passing the cached content URIs.
	 *
	 * @param activity The current running activity
	 * @param next The intent of the activity to start
	 */
	public static synchronized void startActivityWithData(AbstractDSRActivity activity, Intent next) {
		// The extras use the same keys that refreshCache reads, so the next activity finds the
		// account and sales URIs on its intent.
		if (activity instanceof AbstractDSRActivity){
			next.putExtra("vnd.android.cursor.item/accountInfo", AbstractDSRActivity.getApp().getAccountInfoUri());
			next.putExtra("vnd.android.cursor.item/dailySales", AbstractDSRActivity.getApp().getDailySalesUri());
		}
		// The current activity is finished before the next one starts, so the back stack keeps
		// only one screen of this app.
		activity.finish();
		if (activity != null)
			setCurrentActivity(activity);
		activity.startActivity(next);
	}

	/**
	 * Lazily caches the application's content resolver; all table reads and writes below go
	 * through it.
	 */
	public ContentResolver getResolver() {
		if(contentResolver == null){
			contentResolver = getContentResolver();
		}
		return contentResolver;
	}

	public synchronized static AbstractDSRActivity getCurrentActivity(){
		return currentActivity;
	}

	public synchronized static void setCurrentActivity(AbstractDSRActivity activity){
		currentActivity = activity;
	}

	/**
	 * Synchronized on the application object; the nested refreshAccountInfo call takes the same
	 * lock, which Java allows because monitors are reentrant.
	 */
	public synchronized Summary getAccountInfo(){
		if(accountInfo == null)
			refreshAccountInfo(true);
		return accountInfo;
	}
	private synchronized static void setAccountInfo(Summary accountInfo){
		DSRApplication.accountInfo = accountInfo;
	}
	
	public TaxRateSummary getTaxRates() {
		return taxRates;
	}
	public void setTaxRates(TaxRateSummary taxRates) {
		this.taxRates = taxRates;
	}
	/**
	 * Stays null after the refresh when the account table has no row, which isLoggedIn treats as
	 * logged out.
	 */
	public synchronized SessionState getLoginState() {
		if(loginState == null)
			refreshAccountInfo(true);
		return loginState;
	}

	public static synchronized void setLoginState(SessionState loginState) {
		DSRApplication.loginState = loginState;
	}

	public String getEmail(){
		// Triggers a forced database read on each call while no account row exists, since the
		// field stays null.
		if(email == null){
			refreshAccountInfo(true);
		}
		return email;
	}
	
	/**
	 * Returns the cached value without the database fallback; logException uses it so that
	 * reporting an error cannot start another query.
	 */
	public static String peekEmail(){
		return email;
	}

	public static void setEmail(String email){
		DSRApplication.email = email;
	}
    
	/**
	 * Like getEmail, returns null while no account row exists.
	 */
	public String getPassword(){
		if(password == null){
			refreshAccountInfo(true);
		}
		return password;
	}

	public static void setPassword(String password){
		DSRApplication.password = password;
	}
    
	public String getCurrency(){
		if(currency == null){
			refreshAccountInfo(true);
		}
		return currency;
	}
	
	public String getCurrencySymbol(){
		// Either field being null forces a reload, because setCurrency always sets both together.
		if(currency == null || currencySymbol == null){
			refreshAccountInfo(true);
		}
		return currencySymbol;
	}
	
	public static String peekCurrency(){
		return currency;
	}
	
	public static String peekCurrencySymbol(){
		return currencySymbol;
	}
	
	/**
	 * Null or empty input falls back to USD, and the symbol is derived from the chosen code, so
	 * the two cached values always match. For example, setCurrency("") caches "USD" and
	 * CurrencyUtil.currencySymbol("USD").
	 */
	protected static void setCurrency(String currency) {
		String selectedCurrency = "USD";
		if(currency != null && !currency.equals(""))
			selectedCurrency = currency;
		DSRApplication.currency = selectedCurrency;
		setCurrencySymbol(CurrencyUtil.currencySymbol(selectedCurrency));
	}

	protected static void setCurrencySymbol(String currencySymbol) {
		DSRApplication.currencySymbol = currencySymbol;
	}
	
	/**
	 * Returns the cached map itself, so callers that change it change the shared cache.
	 */
	public HashMap<Date, SaleEntry> getDailySales(){
		if(dailySales == null)
			loadDailySales();			
		return dailySales;
	}
	
	/**
	 * Keeps pending entries whose date lies within start and end, both ends inclusive, then sorts
	 * them by SaleEntry's natural order. With start on the 1st and end on the 31st of a month,
	 * entries dated exactly on the 1st and the 31st are both kept. A null or empty pending map
	 * gives an empty list.
	 */
	public ArrayList<SaleEntry> getPendingSalesBetween(Date start, Date end){

		ArrayList<SaleEntry> filteredList = new ArrayList<SaleEntry>();
		// getPendingSales rereads the sales table, so this reflects the database at the time of
		// the call.
		HashMap<Date, SaleEntry> filteredMap = getPendingSales();

		if(filteredMap != null && !filteredMap.isEmpty()){
			for(Date key : filteredMap.keySet()){
				SaleEntry entry = filteredMap.get(key);
				if(!entry.getDate().before(start) && !entry.getDate().after(end))
					filteredList.add(entry);
			}
			Collections.sort(filteredList);
		}
		return filteredList;
	}

	/**
	 * Reloads from the database, sorts every entry by SaleEntry's natural order and then filters,
	 * so the result keeps that order. Bounds are inclusive at both ends as in
	 * getPendingSalesBetween.
	 */
	public ArrayList<SaleEntry> getDailySalesBetween(Date start, Date end){
		loadDailySales();
		ArrayList<SaleEntry> filteredList = new ArrayList<SaleEntry>();
		Object[] entries = getDailySales().values().toArray();
		Arrays.sort(entries);
		if(entries != null && entries.length > 0){
			for(int i = 0; i < entries.length; i++){
				// The instanceof test also skips null values, since instanceof is false for null.
				if(entries[i] instanceof SaleEntry){
					SaleEntry entry = (SaleEntry)entries[i];
					if(entry != null && !entry.getDate().before(start) && !entry.getDate().after(end))
						filteredList.add(entry);
				}
			}
		}
		return filteredList;
	}

	public static void setDailySales(HashMap<Date,SaleEntry> dailySales) {
		DSRApplication.dailySales = dailySales;
	}
	

	/**
	 * Rereads the sales table on every call. If the query returns no cursor, loadDailySales leaves
	 * this map as it was, so it can still be null when no load has succeeded yet.
	 */
	public HashMap<Date, SaleEntry> getPendingSales() {
		loadDailySales();
		return pendingSales;
	}

	public static void setPendingSales(HashMap<Date,SaleEntry> pendingSales) {
		DSRApplication.pendingSales = pendingSales;
	}

	
	/**
	 * DAILY returns the cached daily map. Any other period rebuilds both the monthly and the
	 * quarterly maps from scratch and returns the one asked for; a period that is neither MONTHLY
	 * nor QUARTERLY returns null.
	 */
	public HashMap<Date,SaleEntry> getSalesByPeriod(ChartPeriod period){
		HashMap<Date,SaleEntry> salesForPeriod = null;
		if(period == ChartPeriod.DAILY){
			salesForPeriod = getDailySales();
		}
		else {
			ArrayList<SaleEntry> dailySalesList = new ArrayList<SaleEntry>();
			if(getDailySales() != null && !getDailySales().isEmpty()){
				Iterator<Date> iterator = getDailySales().keySet().iterator();
				while(iterator.hasNext()){
					dailySalesList.add(getDailySales().get(iterator.next()));
				}
				
			}
			// Sorting first means each bucket is started from its earliest daily entry, and later
			// days are added to it in date order.
			Collections.sort(dailySalesList);
			monthlySales = new HashMap<Date, SaleEntry>();
			quarterlySales = new HashMap<Date, SaleEntry>();
			for(SaleEntry salesEntry: dailySalesList){
				Date startOfMonth = startOfMonth(salesEntry);
				Date startOfQuarter = startOfQuarter(salesEntry);
				// The first entry of a month becomes a copy dated on the month's first day; each
				// later entry in that month adds its totals. For example, sales on February 3 and
				// February 20 give one monthly entry keyed February 1 holding both days' totals.
				if(!monthlySales.containsKey(startOfMonth)){
					SaleEntry monthlySalesEntry = salesEntry.copyForDate(startOfMonth);
					monthlySales.put(startOfMonth, monthlySalesEntry);
				}
				else{
					monthlySales.get(startOfMonth).addTotals(salesEntry);
				}
				// Same bucketing by quarter: the February entries above also land in the quarterly
				// entry keyed January 1, along with any January and March sales.
				if(!quarterlySales.containsKey(startOfQuarter)){
					SaleEntry quarterlySalesEntry = salesEntry.copyForDate(startOfQuarter);
					quarterlySales.put(startOfQuarter, quarterlySalesEntry);
				}
				else{
					quarterlySales.get(startOfQuarter).addTotals(salesEntry);
				}
			}
			if(period == ChartPeriod.MONTHLY){
				salesForPeriod  = monthlySales ;
			}
			else if(period ==  ChartPeriod.QUARTERLY){
				salesForPeriod = quarterlySales;
			}
			
		}
		return salesForPeriod;
	}

	/**
	 * Builds a date at local midnight on the first of the sale's month. The deprecated Date
	 * constructor takes years since 1900, which is what getYear returns, so the year round-trips
	 * unchanged.
	 */
	protected static Date startOfMonth(SaleEntry salesEntry){
		return new Date(salesEntry.getDate().getYear(), salesEntry.getDate().getMonth(),1);
	}
	
	/**
	 * Integer division maps months 0 to 11 onto quarter starts 0, 3, 6 and 9. For example, August
	 * (month 7) gives 7/3 = 2, times 3 = 6, so July 1 of the same year.
	 */
	protected static Date startOfQuarter(SaleEntry salesEntry){
		return new Date(salesEntry.getDate().getYear(), salesEntry.getDate().getMonth()/3*3,1);
	}
	
	public boolean isLoggedIn(){
		// A null state, which means no account row was found, counts as logged out just like
		// LOGGEDOUT.
		return ((getLoginState() != null && getLoginState() != SessionState.LOGGEDOUT));
	}
	
	/**
	 * Reads the content URIs from the saved state or the intent extras and refreshes the cached account information.
	 * 
	 * @param bundle The savedInstanceState from the activity or null if it does not exist
	 */
	public synchronized void refreshCache(Activity activity, Bundle bundle) {
		try{
			// Saved instance state is read first; a null bundle clears both URIs.
			accountInfoUri = bundle == null ? null : bundle.getParcelable("vnd.android.cursor.item/accountInfo");
			dailySalesUri = bundle == null ? null : bundle.getParcelable("vnd.android.cursor.item/dailySales");
			Bundle extras = activity.getIntent().getExtras();
			// Intent extras take precedence over the saved state. When the intent has any extras
			// at all, both URIs are replaced, and a key missing from the extras leaves its URI
			// null.
			if(extras != null){
				accountInfoUri = extras.getParcelable("vnd.android.cursor.item/accountInfo");
				dailySalesUri = extras.getParcelable("vnd.android.cursor.item/dailySales");
			}
			// A non-forced refresh reads the database only when one of the cached account fields
			// is still null.
			refreshAccountInfo(false);
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "refreshCache " + exception.getMessage());
			// Failures play the internet error sound with a message instead of throwing, so the
			// calling activity continues.
			NotificationSound.play(SoundType.INTERNETERROR, getResources().getString(R.string.exceptionRefreshingCache));
			logException(DSRApplication.class.getSimpleName(), "refreshCache", exception);
		}
	}


	/**
	 * Reloads the cached account information from the local database
	 *
	 * @param force A flag to discard the currently cached account information
	 */
	public synchronized void refreshAccountInfo(boolean force) {
		try {
			// Without force, the query runs only when a cached field is missing; after one
			// successful load all of them are set, so later calls skip the database.
			if (force || email == null || password == null || loginState == null || accountInfo == null || currency == null){
				if(getResolver() != null){
					final String[] projection =
							new String[]{"id","firstName", "lastName", "cellId",
							"defaultCurrency","ssn4Digits","emailId","password",
							"lastLoginDate","licenceExpiryDate","paymentMode","loginStatus","remindersEnabled",
							"timestamp","modificationTimeStamp"};
					// Reads every row of the account table with no selection; only the last row is
					// used below.
					accountCursor = getResolver().query(DSRSQLiteDatabase.accountTable, projection , null , null , null);

					if (accountCursor != null ){
						try{
							// moveToLast returns false on an empty table, in which case nothing is
							// cached and the fields keep their old values.
							if(accountCursor.moveToLast()){
								String id = accountCursor.getString(accountCursor.getColumnIndexOrThrow("id"));
								String fName = accountCursor.getString(accountCursor.getColumnIndexOrThrow("firstName"));
								String lName = accountCursor.getString(accountCursor.getColumnIndexOrThrow("lastName"));
								String contactNo = accountCursor.getString(accountCursor.getColumnIndexOrThrow("cellId"));
								String currency = accountCursor.getString(accountCursor.getColumnIndexOrThrow("defaultCurrency"));
								String secretAnswer = accountCursor.getString(accountCursor.getColumnIndexOrThrow("ssn4Digits"));
								String emailId = accountCursor.getString(accountCursor.getColumnIndexOrThrow("emailId"));
								String password = accountCursor.getString(accountCursor.getColumnIndexOrThrow("password"));
								String startDate = accountCursor.getString(accountCursor.getColumnIndexOrThrow("lastLoginDate"));
								String endDate = accountCursor.getString(accountCursor.getColumnIndexOrThrow("licenceExpiryDate"));
								String cycle = accountCursor.getString(accountCursor.getColumnIndexOrThrow("paymentMode"));
								String status = accountCursor.getString(accountCursor.getColumnIndexOrThrow("loginStatus"));
								Boolean remindersEnabled = Boolean.FALSE;
								// The reminders column is read in its own try block, so a missing
								// or unreadable value leaves reminders false instead of aborting
								// the whole account load.
								try{
									String remindersValue = accountCursor.getString(accountCursor.getColumnIndexOrThrow("remindersEnabled"));
									if(remindersValue != null)
										remindersEnabled = Boolean.valueOf(remindersValue);
								}
								catch(Exception exception){
									if(exception.getMessage() != null)
										Log.e(DSRApplication.class.getSimpleName(), "refreshAccountInfo " + exception.getMessage());
									logException(DSRApplication.class.getSimpleName(), "refreshAccountInfo", exception);
								}
								String timestamp = accountCursor.getString(accountCursor.getColumnIndexOrThrow("timestamp"));
								String modifiedAt = accountCursor.getString(accountCursor.getColumnIndexOrThrow("modificationTimeStamp"));
								// An empty stored currency defaults to USD before the Customer is
								// built, matching what setCurrency caches.
								if(currency == null || currency.length() == 0)
									currency = "USD";
								Customer customer = new Customer(fName, lName, contactNo, currency , secretAnswer , emailId, password);
								// An unknown billing cycle name or a null or unknown login status
								// makes Enum.valueOf throw; the inner catch then logs it and
								// leaves the previous cache in place.
								DateRange range = new DateRange(DateUtils.parseSlashDateTime(startDate), DateUtils.parseSlash(endDate), cycle == null ? null : BillingCycle.valueOf(cycle));
								Summary account = new Summary(customer, range, SessionState.valueOf(status), remindersEnabled);
								// The cache is written only after the whole row has parsed, so a
								// bad row never leaves the fields half updated.
								setEmail(emailId);
								setPassword(password);
								setAccountInfo(account);
								setCurrency(currency);
								setLoginState(SessionState.valueOf(status));
							}
						}
						catch(Exception exception){
							if(exception.getMessage() != null)
								Log.e(DSRApplication.class.getSimpleName(), "refreshAccountInfo " + exception.getMessage());
							logException(DSRApplication.class.getSimpleName(), "refreshAccountInfo", exception);
						}
						finally{
							// The cursor is closed in every case once it was opened, including
							// when parsing fails.
							accountCursor.close();
						}
					}
				}
			}
		}
		catch(NullPointerException exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "refreshAccountInfo " + exception.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, getCurrentActivity().getResources().getString(R.string.exceptionSQLLiteDatabase));
			logException(DSRApplication.class.getSimpleName(), "refreshDriverProfile ", exception);
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "refreshAccountInfo " + exception.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, getCurrentActivity().getResources().getString(R.string.exceptionRefreshingCache));
			logException(DSRApplication.class.getSimpleName(), "refreshAccountInfo", exception);
		}
	}
	
	/**
	 * Reads all sales rows stored for the current email, building the full daily map and the
	 * subset not yet backed up. Both maps are replaced only after every row has been read, so a
	 * failure part way keeps the previous maps.
	 */
	public void loadDailySales(){
		try {
			final String[] projection =
					new String[]{"id","salesDate", "saleCurrency", "taxableIncome", "nonTaxableIncome",
							"taxCollected","hasImage1","hasImage2", "serverBackedUp","modificationTimeStamp"};
			// The email used to filter rows comes from getEmail, which may first load the account
			// row.
			salesCursor = getResolver().query(DSRSQLiteDatabase.salesTable, projection,
					"emailId=? ", new String[]{String.valueOf(getEmail())}, null);

			if(salesCursor != null){
				HashMap<Date,SaleEntry> salesEntries = new HashMap<Date,SaleEntry>();
				HashMap<Date,SaleEntry> pendingSalesEntries = new HashMap<Date,SaleEntry>();
				for(boolean hasItem = salesCursor.moveToFirst(); hasItem; hasItem = salesCursor.moveToNext()){
					String id = salesCursor.getString(salesCursor.getColumnIndexOrThrow("id"));
					String salesDate = salesCursor.getString(salesCursor.getColumnIndexOrThrow("salesDate"));
					String saleCurrency = salesCursor.getString(salesCursor.getColumnIndexOrThrow("saleCurrency"));
					String taxableSales = salesCursor.getString(salesCursor.getColumnIndexOrThrow("taxableIncome"));
					String nonTaxableSales = salesCursor.getString(salesCursor.getColumnIndexOrThrow("nonTaxableIncome"));
					String taxCollected = salesCursor.getString(salesCursor.getColumnIndexOrThrow("taxCollected"));
					String hasImage1 = salesCursor.getString(salesCursor.getColumnIndexOrThrow("hasImage1"));
					String hasImage2 = salesCursor.getString(salesCursor.getColumnIndexOrThrow("hasImage2"));
					String backedUp = salesCursor.getString(salesCursor.getColumnIndexOrThrow("serverBackedUp"));
					String modifiedAt = salesCursor.getString(salesCursor.getColumnIndexOrThrow("modificationTimeStamp"));
					
					boolean photo1 = false;
					boolean photo2 = false;
					try {
						// Boolean.valueOf does not throw on a String; it returns true only for
						// "true", ignoring case.
						photo1 = Boolean.valueOf(hasImage1);
						photo2 = Boolean.valueOf(hasImage2);
					}
					catch(Exception exception){
						Log.e(DSRApplication.class.getSimpleName(), "Boolean.valueOf" + exception.getMessage());
					}
					// Also accepts "1" and padded values such as " true " as set, so flags stored
					// in either form read correctly.
					if(!photo1  && hasImage1 != null && (hasImage1.trim().equalsIgnoreCase("true") || hasImage1.trim().equalsIgnoreCase("1")))
						photo1 = true;
					if(!photo2 && hasImage2 != null && (hasImage2.trim().equalsIgnoreCase("true") || hasImage2.trim().equalsIgnoreCase("1")))
						photo2 = true;
					// Double.parseDouble throws on a null or non-numeric amount; that aborts the
					// whole load through the outer catch.
					SaleEntry salesEntry = new SaleEntry(id,DateUtils.parseSlash(salesDate), saleCurrency, Double.parseDouble(taxableSales), Double.parseDouble(nonTaxableSales),
							Double.parseDouble(taxCollected), photo1, photo2, DateUtils.parseSlashDateTime(modifiedAt));
					// Each row replaces any earlier one with the same sale date in the map.
					salesEntries.put(salesEntry.getDate(), salesEntry);
					boolean serverBackedUp = false;
					try{
						serverBackedUp = Boolean.valueOf(backedUp);
					}
					catch(Exception exception) {}
					// Uses the same tolerant reading as the photo flags: "true" or "1", trimmed
					// and in any letter case, counts as backed up.
					if(!serverBackedUp  && backedUp != null && (backedUp.trim().equalsIgnoreCase("true") || backedUp.trim().equalsIgnoreCase("1")))
						serverBackedUp = true;
					// Rows not marked as backed up are kept as pending so they can be sent to the
					// server later.
					if(!serverBackedUp){
						pendingSalesEntries.put(salesEntry.getDate(), salesEntry);
					}
				}
				salesCursor.close();
				setDailySales(salesEntries);
				if(salesEntries != null && !salesEntries.isEmpty())
					Log.d(DSRApplication.class.getSimpleName(),"Sale Entries have been loaded from Database");
				else
					Log.i(DSRApplication.class.getSimpleName(), "There are no sales entries in database.");
				setPendingSales(pendingSalesEntries);
				if(pendingSalesEntries != null && !pendingSalesEntries.isEmpty())
					Log.d(DSRApplication.class.getSimpleName(),"Pending Sale Entries have been loaded from Database");
				else
					Log.i(DSRApplication.class.getSimpleName(), "There are no pending sales entries in database.");
			}
			else
				setDailySales(new HashMap<Date,SaleEntry>());
		}
		catch (Exception exception) {
			Log.e(DSRApplication.class.getSimpleName(), "There is an exception" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "readDailySalesArchive", exception);
		}
	}
	
	/**
	 * Caches the given login state and writes it to the account table.
	 *
	 * @param loginState The SessionState the client is currently associated with
	 */
	public synchronized int updateLoginState(SessionState loginState) {
		// The cache is updated before the write, so the new state is visible even if the database
		// update changes no rows.
		setLoginState(loginState);
		// Every other column is passed as null and therefore left untouched; only the login status
		// and the modification time are written, to every account row.
		return writeAccountValues(null, null,null, null, null, null, null, null , null, null, loginState, null, DateUtils.formatNowSlashDateTime(), false, false);
	}

	/**
	 * Writes whether reminders are enabled to the account table.
	 *
	 * @param remindersEnabled The reminder setting to store
	 */
	public synchronized int updateReminders(Boolean remindersEnabled) {
		// The last flag is true so that writeAccountValues writes the reminder value; the result
		// is the number of account rows updated.
		return writeAccountValues(null, null,null, null, null, null, null, null , null, null, null, remindersEnabled, DateUtils.formatNowSlashDateTime(), false, true);
	}

	/**
	 * Inserts, updates or deletes the given sale depending on the action.
	 *
	 * @param sale The sale to save
	 * @param action The action to perform
	 * @param backedUp The backup flag to store with the sale
	 */
	public synchronized int saveSale(SaleEntry sale, UserAction action, boolean backedUp) {
		// INSERT always returns 0 because the insert path stores the new URI instead of counting
		// rows; an action other than INSERT, EDIT or DELETE writes nothing and returns 0.
		return action == UserAction.INSERT ? insertSale(sale,backedUp) : (action == UserAction.EDIT ? updateSale(sale, backedUp) : (action == UserAction.DELETE ? deleteSale(sale): 0));
	}

	/**
	 * Caches the given account information and writes it to the account table.
	 *
	 * @param accountInfo The Summary the client is currently associated with
	 * @param newAccount A flag to insert a new account row instead of updating the existing one
	 * @param updateViaSettings A flag to also write the reminder setting
	 */
	public synchronized int saveAccountInfo(Summary accountInfo, boolean newAccount, boolean updateViaSettings) {
		int rowsAdded = 0;
		// The cache and the login state are set before the write, so they hold the new values even
		// if the database write fails.
		setAccountInfo(accountInfo);
		setLoginState(accountInfo.getStatus());
		// Without a date range, the start, end and billing cycle columns are passed as null and
		// keep their stored values.
		if(accountInfo.getRange() != null)
			rowsAdded = writeAccountValues(accountInfo.getCustomer().getFirstName(), accountInfo.getCustomer().getLastName(), accountInfo.getCustomer().getContactNo(), accountInfo.getCustomer().getCurrency(), 
					accountInfo.getCustomer().getSecretAnswer(),	accountInfo.getCustomer().getEmail(), accountInfo.getCustomer().getPassword(),
					DateUtils.formatSlashDateTime(accountInfo.getRange().getStart()), DateUtils.formatSlash(accountInfo.getRange().getEnd()), 
					accountInfo.getRange().getCycle(),accountInfo.getStatus(), accountInfo.getLicenceValid(), DateUtils.formatNowSlashDateTime(), newAccount, updateViaSettings);
		else
			rowsAdded = writeAccountValues(accountInfo.getCustomer().getFirstName(), accountInfo.getCustomer().getLastName(), accountInfo.getCustomer().getContactNo(), accountInfo.getCustomer().getCurrency(), 
					accountInfo.getCustomer().getSecretAnswer(),	accountInfo.getCustomer().getEmail(), accountInfo.getCustomer().getPassword(),
					null, null, 
					null,accountInfo.getStatus(), accountInfo.getLicenceValid(), DateUtils.formatNowSlashDateTime(), newAccount, updateViaSettings);
		return rowsAdded;
	}
	
	/**
	 * Writes the non-null values to the account table; a new account is inserted, otherwise the existing rows are updated.
	 *
	 * @param newAccount A flag to insert a new account row
	 * @param programmaticAlter A flag to also write the reminder setting
	 */
	private synchronized int writeAccountValues(String fName,String lName,String contactNo,String currency, String secretAnswer, String emailId, String password, 
			String startDate, String endDate,  BillingCycle cycle, SessionState loginStatus, Boolean remindersEnabled, String modifiedAt, boolean newAccount, boolean programmaticAlter) {
		// Writes only the columns whose argument is non-null, so callers can change a single field
		// without overwriting the rest.
		int rowsAdded = 0;
		ContentValues values = new ContentValues();
		if (fName != null)  values.put("firstName" , fName);
		if (lName != null)  values.put("lastName" , lName);
		if (contactNo != null)  values.put("cellId" , contactNo);
		if (currency != null)  values.put("defaultCurrency" , currency);
		if (secretAnswer != null)  values.put("ssn4Digits" , secretAnswer);
		if (emailId != null)  values.put("emailId" , emailId);
		if (password != null)  values.put("password" , password);
		if (startDate != null)  values.put("lastLoginDate", startDate);
		if (endDate != null)  values.put("licenceExpiryDate", endDate);
		if (cycle != null) values.put("paymentMode",cycle.name()); // Save the billing cycle
		if (loginStatus != null) values.put("loginStatus",loginStatus.name());
		// The reminder value is written only when programmaticAlter is true; otherwise the stored
		// setting is kept even if a value is passed.
		if(remindersEnabled != null && programmaticAlter)
			values.put("remindersEnabled", remindersEnabled.toString());
		if(modifiedAt != null) {
			// A new account gets the modification time as its creation timestamp as well; an
			// update only moves the modification time.
			if(newAccount) values.put("timestamp", modifiedAt);
			values.put("modificationTimeStamp", modifiedAt);
		}
		//Update an existing account
		if (!newAccount) rowsAdded = getResolver().update(DSRSQLiteDatabase.accountTable, values, 
				null, null);
		else
			accountInfoUri = getResolver().insert(DSRSQLiteDatabase.accountTable, values);
		return rowsAdded;
	}

	/**
	 * Updates the row matching the sale's reference and the current email; the sale's creation
	 * time is written as its modification time.
	 */
	public synchronized int updateSale(SaleEntry salesEntry, boolean serverBackup){
		return writeSaleValues(salesEntry, salesEntry.getReference(), salesEntry.getDate(), salesEntry.getCurrency()	, salesEntry.getTaxableSales(), salesEntry.getNonTaxableSales(),
				salesEntry.getTaxCollected(), serverBackup, salesEntry.getCreatedAt(), false);
	}
	
	/**
	 * Inserts the sale as a new row, also stamping its creation time as the row timestamp; returns
	 * 0 since inserts are not counted.
	 */
	public synchronized int insertSale(SaleEntry salesEntry, boolean serverBackup){
		return writeSaleValues(salesEntry,salesEntry.getReference(), salesEntry.getDate(), salesEntry.getCurrency()	, salesEntry.getTaxableSales(), salesEntry.getNonTaxableSales(),
				salesEntry.getTaxCollected(), serverBackup, salesEntry.getCreatedAt(), true);
	}
	
	private synchronized int writeSaleValues(SaleEntry salesEntry,String id,Date salesDate, String saleCurrency, double taxableSales, double nonTaxableSales, 
			double taxCollected ,boolean backedUp, Date createdAt, boolean newSale) {
		int rowsAdded = 0;
		ContentValues values = new ContentValues();
		if (id != null)  values.put("id" , id);
		// Rows are tagged with the current email, which loadDailySales and every update and delete
		// use to select only this user's sales.
		if (getEmail() != null)  values.put("emailId", getEmail());
		if(salesDate != null) values.put("salesDate", DateUtils.formatSlash(salesDate));
		values.put("saleCurrency",saleCurrency);
		values.put("taxableIncome", taxableSales);
		values.put("nonTaxableIncome",nonTaxableSales);
		values.put("taxCollected", taxCollected);
		// Flags are stored as the text "true" or "false", one of the forms loadDailySales accepts
		// when reading them back.
		if(salesEntry.isFirstPhoto())
			values.put("hasImage1", "true");
		else
			values.put("hasImage1", "false");
		if(salesEntry.isSecondPhoto())
			values.put("hasImage2", "true");
		else
			values.put("hasImage2", "false");
		if(backedUp)
			values.put("serverBackedUp",  "true");
		else
			values.put("serverBackedUp",  "false");
		// Timestamps are written only when the sale has a creation time; the row's creation
		// timestamp is set only for a new sale.
		if(createdAt != null){
			if(newSale) 	values.put("timestamp", DateUtils.formatSlashDateTime(createdAt));
			values.put("modificationTimeStamp", DateUtils.formatSlashDateTime(createdAt));
		}

		//Update an existing sale
		if (!newSale) 
			rowsAdded = getResolver().update(DSRSQLiteDatabase.salesTable, values, "id=? and emailId=? ", new String[]{id,getEmail()});
		else
			dailySalesUri = getResolver().insert(DSRSQLiteDatabase.salesTable, values);

		return rowsAdded;
	}
	
	public synchronized int updateBackupStatus(String reference, boolean backedUp){
		int rowsAdded = 0;
		ContentValues values = new ContentValues();
		// id and email are set to the same values the selection matches on, so in effect only the
		// serverBackedUp flag changes.
		if (reference != null)  values.put("id", reference);
		if (getEmail() != null)  values.put("emailId", getEmail());
		if(backedUp)
			values.put("serverBackedUp",  "true");
		else
			values.put("serverBackedUp",  "false");

		// Returns the number of rows updated; 0 means no row for this reference and email.
		rowsAdded = getResolver().update(DSRSQLiteDatabase.salesTable, values, "id=? and emailId=? ", new String[]{reference,getEmail()});
		return rowsAdded;
	}
	
	public synchronized int deleteSale(SaleEntry salesEntry) {
		int rowsDeleted = 0;
		// Deletes only the row with this reference belonging to the current email and returns how
		// many rows were removed.
		rowsDeleted = getResolver().delete(DSRSQLiteDatabase.salesTable, "id=? and emailId=? ", 
				new String[]{salesEntry.getReference(),getEmail()});
		return rowsDeleted;
	}
	
	/**
	 * Unlike updateSale, this matches rows by sale date and email rather than by id, so every row
	 * of that day for the user is updated. Returns 0 and sets errorState when the update throws.
	 */
	public synchronized int updatePictureStatus(SaleEntry salesEntry, boolean onServer){
		int rowsUpdated = 0;
		try{
			ContentValues values = new ContentValues();
			if(salesEntry.isFirstPhoto())
				values.put("hasImage1", "true");
			else
				values.put("hasImage1" , "false");
			if(salesEntry.isSecondPhoto())
				values.put("hasImage2" , "true");
			else
				values.put("hasImage2" , "false");
			if(onServer)
				values.put("serverBackedUp",  "true");
			else
				values.put("serverBackedUp",  "false");
			values.put("modificationTimeStamp", DateUtils.formatSlashDateTime(salesEntry.getCreatedAt()));
			rowsUpdated = getResolver().update(DSRSQLiteDatabase.salesTable, values, "salesDate=? and emailId=? ", 
					new String[]{DateUtils.formatSlash(salesEntry.getDate()),getEmail()});
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "insertAPicture" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "insertAPicture", exception);
			errorState = 6;
		}
		return rowsUpdated;
	}
	

	/**
	 * Static getters so activities can pass the current URIs on without holding the application
	 * object.
	 */
	public static synchronized Uri getAccountInfoUri() {
		return DSRApplication.accountInfoUri;
	}

	public static synchronized  Uri getDailySalesUri() {
		return DSRApplication.dailySalesUri;
	}

	public boolean sendEmail(EmailType type, String emailSubject, String emailBody, File first, File second, File third, boolean sendEmailCopy) {
		// Sends without a report summary or sale entry; the third-to-last photo arguments are
		// passed through unchanged.
		return dispatchEmail(type, emailSubject, emailBody, null, null,first,second, third);
	}

	public boolean sendEmailWithReports(EmailType type, String emailSubject, String emailBody, Summary summary, SaleEntry entry, File first, File second, File third) {
		return dispatchEmail(type, emailSubject, emailBody, summary, entry,first,second, third);
	}

	// Sends an email through the data store using the cached email and password
	protected boolean dispatchEmail(EmailType type, String emailSubject, String emailBody, Summary summary, SaleEntry entry,File first, File second, File third) {
		// Returns true only when the server returns a result that reports success; a null result,
		// an exception or any Throwable gives false.
		try {
			// The stored email and password are sent with each request, so the account row must be
			// loaded, and getEmail and getPassword load it if needed.
			OperationResult result = getDataStore().sendEmail(getEmail(), getPassword(), type, emailSubject , emailBody,  summary,  entry, first, second, third);
			if (result != null && result.isSuccess())
				return true;
		}
		catch (Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "sendEmail", exception);
		}
		catch (Throwable error){
			if(error.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), error.getMessage());
		}
		return false;
	}

	public synchronized DsrHttpClient getDataStore() {
		try{
			// Created once and reused; if creation throws, the field stays null, errorState is set
			// and callers receive null.
			if(dataStore == null)
				dataStore = DsrHttpClient.getInstance();
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "onPreExecute" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), null, exception);
			errorState = 6;
		}
		return dataStore;
	}
	
	public void logException(String heading, String message, Exception exception){
		try{
			// A message equal to the heading, or a null one, is replaced by an empty string so the
			// heading is not logged twice.
			if(message == null || message.equals(heading))
				message = "";
			// The email is prefixed only when it is already cached, so getEmail returns without
			// querying the database here.
			Mint.logExceptionMessage(heading, peekEmail() != null ? (getEmail() + " " +message): message, exception);
		}
		catch(Exception exc){
			// If building the message fails, the new exception is reported instead of the original
			// one.
			Mint.logExceptionMessage(DSRApplication.class.getSimpleName(), "sendExceptionMessage" + message,exc);
		}
	}

	protected synchronized void dismissProgressDialog() {
		try{
			// Only a dialog that is still showing is dismissed and cleared; a dialog that exists
			// but is hidden keeps its reference.
			if(isProgressShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "onPostExecute" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), null, exception);
			errorState = 6;
		}
	}
	
	/**
	 * Reports whether progressDialog exists and is on screen; an exception while checking gives
	 * false and sets errorState.
	 */
	protected synchronized boolean isProgressShowing() {
		boolean value = false;
		try{
			if(progressDialog != null && progressDialog.isShowing())
				value = true;
		}
		catch(Exception exception){
			Log.e(DSRApplication.class.getSimpleName(), "isProgressBarRunning" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), null, exception);
			errorState = 6;
		}
		return value;
	}

	public void showToast(String message){
		try {
			// Uses the application context, so the toast does not depend on any activity being
			// alive.
			Toast.makeText(DSRApplication.this, message, Toast.LENGTH_LONG).show();
		}
		catch (Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "showToast" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "showToast", exception);
		}
		catch (Throwable error){
			if(error.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "showToast" + error.getMessage());
		}
	}
	
	/**
	 * Returns January 1 to December 31 of the previous calendar year, both at local midnight.
	 */
	protected Date []getLastYearRange(){
		final Date now = DateUtils.parseNowDateTime();
		Date start =  new Date(now.getYear()-1,Calendar.JANUARY,1);
		Date end = new Date(now.getYear()-1,Calendar.DECEMBER,31);
		return new Date[]{start,end};
	}
	
	protected Date []getLastQuarterRange(){
		final Date now = DateUtils.parseNowDateTime();
		// Months 0 to 11 map to quarters 1 to 4; for example, May (month 4) gives 4/3 + 1 = 2, so
		// the range returned is January 1 to March 31 of the same year.
		int currentQuarter = now.getMonth()/3 + 1;
		Date start = null;
		Date end = null;
		switch(currentQuarter){
			case 1: {
				// In the first quarter, the previous quarter is October to December of the year
				// before.
				start = new Date(now.getYear()-1, Calendar.OCTOBER, 1);
				end =  new Date(now.getYear()-1, Calendar.DECEMBER, 31);
			}
			break;
			case 2: {
				start = new Date(now.getYear(), Calendar.JANUARY, 1);
				end =  new Date(now.getYear(), Calendar.MARCH, 31);
			}
			break;
			case 3: {
				start = new Date(now.getYear(), Calendar.APRIL, 1);
				end =  new Date(now.getYear(), Calendar.JUNE, 30);
			}
			break;
			case 4: {
				start = new Date(now.getYear(), Calendar.JULY, 1);
				end =  new Date(now.getYear(), Calendar.SEPTEMBER, 30);
			}
			break;
		}
		return new Date[]{start, end};
	}
	
	/**
	 * Runs from local midnight on the first of the current month up to the present moment, time of
	 * day included.
	 */
	public Date []getMonthToDateRange(){
		final Date now = DateUtils.parseNowDateTime();
		return new Date[]{new Date(now.getYear(), now.getMonth(), 1),now};
	}
	
	/**
	 * Returns the first and last day of the previous month. January wraps to December of the
	 * previous year.
	 */
	public Date []getPreviousMonthRange(){
		final Date now = DateUtils.parseNowDateTime();
		Date startDate = null;
		Date endDate = null;
		int month = now.getMonth();
		switch(month){
			case Calendar.JANUARY:	{	
				startDate = new Date(now.getYear()-1,Calendar.DECEMBER,1);
				endDate = new Date(now.getYear()-1, Calendar.DECEMBER,31);
			}
			break;
			case Calendar.MARCH:	{
				startDate = new Date(now.getYear(), Calendar.FEBRUARY, 1);
				// Day 0 of March rolls back to the last day of February, so leap years give the
				// 29th without a special case.
				endDate = new Date(now.getYear(), Calendar.MARCH, 0);
			}
			break;
			// The months before these (April, June, September, November) have 30 days. For
			// example, in July month is 6, so the range runs from June 1 to June 30.
			case Calendar.MAY: case Calendar.JULY: case Calendar.OCTOBER: case Calendar.DECEMBER:	{	
				startDate = new Date(now.getYear(), month-1,1);
				endDate = new Date(now.getYear(), --month,30);
			}
			break;
			// The remaining months follow a 31-day month. For example, in April (month 3) the
			// range runs from March 1 to March 31.
			default:{	
				startDate = new Date(now.getYear(), month-1,1);
				endDate = new Date(now.getYear(),--month, 31);
			}
			break;
		}
		return new Date[]{startDate, endDate};
	}

	//Classwide Methods
	public static NotificationManager getNotificationManager(){
		// Normally filled by onCreate; otherwise it is fetched through the current activity, which
		// must then be set.
		if(notificationManager == null){
			notificationManager = (NotificationManager) getCurrentActivity().getSystemService(NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public void showNotification(Context context, String message, Class<?> activityClass, int notificationID, boolean autoCancel) {
		try{
			// The user's email is the title when an account is loaded; otherwise a fixed title is
			// used.
			String title = "DSR";
			if(getEmail() != null)
				title = getEmail();
			Notification notification = new Notification(R.drawable.dsr_header, title, System.currentTimeMillis());
			// Tapping the notification opens the given activity class; the request code and flags
			// are 0.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), 0);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			NotificationManager nm = getNotificationManager();
			// Posting again with the same notificationID replaces the earlier notification instead
			// of adding another.
			nm.notify(notificationID, notification);
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "showNotification " + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "showNotification", exception);
		}
	}

	/**
	 * Builds the target file in a per-email folder, named from the formatted sale date with commas
	 * removed and spaces turned into hyphens, plus the picture number. If a photo exists at the
	 * path from getPhotoFileForSale, it is moved there first. The target file is returned even
	 * when nothing was moved.
	 */
	public File getPhotoFile(SaleEntry salesEntry, int picNo) {
		File yourFile = null;
		try {
			String dateFormat = DateUtils.formatLong(salesEntry.getDate()).replaceAll(",", "").replaceAll(" ", "-");
			String photoName = dateFormat + "-image" + picNo + ".jpg";
			String directoryName = Environment.getExternalStorageDirectory().toString()+"/DSRImages/"+ getEmail();
			yourFile = new File(directoryName , photoName);
			try{
				File photoFile = getPhotoFileForSale(salesEntry, picNo);
				if(photoFile.exists()){
					File directory = new File(directoryName);
					// The per-email directory is created on demand, because a move into a folder
					// that does not exist fails.
					if (!directory.exists())
						directory.mkdirs();
					photoFile.renameTo(yourFile);
				}
				else
					System.out.print("File doesnt exist");
			}
			catch(Exception exception){
				if(exception.getMessage() != null)
					Log.e(DSRApplication.class.getSimpleName(), "couldnt Rename direcotry" + exception.getMessage());
				logException(DSRApplication.class.getSimpleName(), "couldnt Rename direcotry" , exception);
			}				
		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "getPhotoDirectory" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "getPhotoDirectory", exception);
		}
		return yourFile;
	}

	/**
	 * Builds the path under the shared DSR/Images folder, named from the formatted sale date and
	 * the picture number with a "-photo" suffix; the file is not created or checked here.
	 */
	public File getPhotoFileForSale(SaleEntry salesEntry, int picNo) {
		File yourFile = null;
		try {
			String dateFormat = DateUtils.formatLong(salesEntry.getDate());
			dateFormat.replaceAll(",", "-");
			dateFormat.replaceAll(" ", "-");	

			String photoName = dateFormat + "-photo" + picNo + ".jpg";
			String directoryName = Environment.getExternalStorageDirectory().toString()+"/DSR/Images";

			yourFile = new File(directoryName, photoName);

		}
		catch(Exception exception){
			if(exception.getMessage() != null)
				Log.e(DSRApplication.class.getSimpleName(), "getPhotoDirectory" + exception.getMessage());
			logException(DSRApplication.class.getSimpleName(), "getPhotoDirectory", exception);
		}
		return yourFile;
	}
	
	protected boolean isValidEmail(String email){
		if(email == null || email.trim().length() == 0) return false;
		Pattern p_email = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher m_email = p_email.matcher(email);
		return m_email.matches();
	}
	
	/**
	 * Returns true when any network of type WIFI or MOBILE reports connected. If the lookup
	 * throws, the flags found so far are used, so the result is false when nothing was found
	 * before the failure.
	 */
	public boolean isNetworkConnected(){
	    boolean isWIFIConnected = false;
	    boolean isMobileConnected = false;
	    try 
	    {
	        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
	        for (NetworkInfo ni : netInfo) 
	        {
	            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	                if (ni.isConnected())
	                    isWIFIConnected = true;
	            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	                if (ni.isConnected())
	                    isMobileConnected = true;
	        }
	    }
	    catch(Exception exception)
	    {
	        Log.e(DSRApplication.class.getSimpleName(), exception.getMessage());
	        logException(DSRApplication.class.getSimpleName(), "isNetworkConnection", exception);
	    }
	    return (isWIFIConnected || isMobileConnected) ? true : false;
	}
}
