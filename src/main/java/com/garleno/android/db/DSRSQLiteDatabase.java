/*
 * Content provider over one SQLite file. Each call maps its Uri to a table name through a
 * UriMatcher, then passes the projection, selection, arguments and values straight to
 * SQLiteDatabase. The helper is created in onCreate; the database itself is opened on the first
 * query or write, and both tables are made on the first open.
 */
package com.garleno.android.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's local store: the account and sales tables of an SQLite database, behind the
 * authority com.garleno.android.db. Selections and their arguments are passed through as given.
 */
public class DSRSQLiteDatabase extends ContentProvider {

	private static final String AUTHORITY = "com.garleno.android.db";

	public static final Uri accountTable = Uri.parse("content://" + AUTHORITY + "/account");
	public static final Uri salesTable = Uri.parse("content://" + AUTHORITY + "/sales");

	private static final int ACCOUNT = 1;
	private static final int SALES = 2;

	/**
	 * Only the exact paths account and sales match. A Uri with an appended id, or any other path,
	 * gets NO_MATCH, and tableName throws.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "account", ACCOUNT);
		uriMatcher.addURI(AUTHORITY, "sales", SALES);
	}

	private DatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return databaseHelper.getReadableDatabase().query(tableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Returns the Uri of the new row; a sale without an id gets one from the database
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = databaseHelper.getWritableDatabase().insert(tableName(uri), null, values);
		// The new row id is appended to the table Uri, so .../sales becomes .../sales/7 for row 7.
		// A failed insert returns -1, which is appended the same way.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return databaseHelper.getWritableDatabase().update(tableName(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return databaseHelper.getWritableDatabase().delete(tableName(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either table.
		return null;
	}

	private String tableName(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case ACCOUNT:
				return "account";
			case SALES:
				return "sales";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The file name and schema version 1 are fixed here. onCreate below runs only when the
			// database does not yet exist.
			super(context, "dsr.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every account column is TEXT and the table has no primary key, so its rows are
			// picked out only by selections on their columns or by rowid.
			db.execSQL("CREATE TABLE account (id TEXT, firstName TEXT, lastName TEXT, cellId TEXT, defaultCurrency TEXT, "
					+ "ssn4Digits TEXT, emailId TEXT, password TEXT, lastLoginDate TEXT, licenceExpiryDate TEXT, paymentMode TEXT, "
					+ "loginStatus TEXT, remindersEnabled TEXT, timestamp TEXT, modificationTimeStamp TEXT)");
			// Amounts, photo flags and timestamps are all stored as TEXT. Only the sales id is an
			// integer, assigned by AUTOINCREMENT when an insert leaves it out.
			db.execSQL("CREATE TABLE sales (id INTEGER PRIMARY KEY AUTOINCREMENT, emailId TEXT, salesDate TEXT, saleCurrency TEXT, "
					+ "taxableIncome TEXT, nonTaxableIncome TEXT, taxCollected TEXT, hasImage1 TEXT, hasImage2 TEXT, "
					+ "serverBackedUp TEXT, timestamp TEXT, modificationTimeStamp TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
