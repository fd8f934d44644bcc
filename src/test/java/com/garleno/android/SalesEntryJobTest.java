/*
 * Drives the daily sales entry screen from the sales menu: saving a day's amounts, which writes a
 * row to the local sales table and an XML entry into the account's server folder, refusing a day
 * that already has a record, normalising the amount fields as they are typed, and changing the
 * currency. entryScreen() logs in and walks the menu to a new entry screen, rows() reads back what
 * was stored for a day, and pick() chooses a date through the real date picker. Every save is
 * followed by idle() so the upload has finished before anything is read.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garleno.android.db.DSRSQLiteDatabase;
import com.garleno.model.SaleEntry;
import com.garleno.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Add a day's sales: the sales menu's new entry, the save, the date picker, the amount
 * fields and the change-currency dialog. Toasts are looked for among all shown: the app's sound
 * thread toasts as well, at its own pace.
 */
@SuppressWarnings("unchecked")
public class SalesEntryJobTest extends JobTest {

	/**
	 * Each screen change is taken with next() before the following click, as the menu button only
	 * starts the activity.
	 */
	private static DailySalesRecordInsertActivity entryScreen() throws Exception {
		loggedIn().salesView(null);
		SalesActivity sales = next();
		sales.saleEntey(null);
		return next();
	}

	/** The local rows of a day: taxableIncome nonTaxableIncome taxCollected serverBackedUp, one line each. */
	private static String rows(Date day) {
		StringBuilder rows = new StringBuilder();
		// Queries through the app's content resolver, matching the date in the slash format, so
		// rows() sees what the provider returns; an empty string means no record for that day.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DSRSQLiteDatabase.salesTable,
				new String[] { "taxableIncome", "nonTaxableIncome", "taxCollected", "serverBackedUp" }, "salesDate=?",
				new String[] { DateUtils.formatSlash(day) }, null)) {
			// Each column is read as a string, so amounts come back as Java prints doubles, e.g.
			// 20 as "20.0", and the backup flag as "true" or "false".
			while (c.moveToNext())
				rows.append(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + "\n");
		}
		return rows.toString();
	}

	private static void pick(DailySalesRecordInsertActivity entry, Date day) {
		// Tapping the date field opens a DatePickerDialog; the Date's year counts from 1900 and is
		// turned back into a calendar year for updateDate.
		view(entry, R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1900 + day.getYear(), day.getMonth(), day.getDate());
		// Confirming runs the screen's date check, whose toast or field change the caller then
		// asserts.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void savesDaySalesLocallyAndOnServerThenOffersPicture() throws Exception {
		DailySalesRecordInsertActivity entry = entryScreen();
		Date today = DateUtils.parseTodayLong();
		assertEquals(DateUtils.formatLong(today), text(entry, R.id.date));
		set(entry, R.id.taxableSale, "100.5");
		set(entry, R.id.nonTaxableSale, "20");
		set(entry, R.id.taxCollected, "8.25");
		entry.saveRecord(null);
		idle();
		// One row for today, marked backed up because the server accepted it.
		assertEquals("100.5 20.0 8.25 true\n", rows(today));
		// The server keeps one XML file per day, named by the date as yyyyMMdd, under the
		// account's entries folder.
		String onServer = new String(Files.readAllBytes(new File(serverData(), "accounts/" + EMAIL + "/entries/"
				+ new SimpleDateFormat("yyyyMMdd").format(today) + ".xml").toPath()));
		assertTrue(onServer, onServer.contains("taxableSales=\"100.5\"") && onServer.contains("taxCollected=\"8.25\""));
		// After a successful save the screen asks for the day's first picture.
		assertEquals(string(R.string.takeFirstPicture),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void refusesDayWithRecordAndKeepsUnbackedOnServerRefusal() throws Exception {
		DailySalesRecordInsertActivity entry = entryScreen();
		Date today = DateUtils.parseTodayLong();
		set(entry, R.id.taxableSale, "10");
		entry.saveRecord(null);
		idle();
		// The second save of the same day is refused with a toast and leaves the single backed-up
		// row as it was.
		entry.saveRecord(null);
		idle();
		String date = DateUtils.formatLong(today);
		assertTrue(ShadowToast.showedToast(string(R.string.recordAlreadyExsists1) + " " + date
				+ string(R.string.recordAlreadyExsists2)));
		assertEquals("10.0 0.0 0.0 true\n", rows(today));
		// Picking the day that already has a record is refused as well, and the date field keeps
		// its value.
		pick(entry, today);
		assertTrue(ShadowToast.showedToast(string(R.string.recordAlreadyExsists1) + date
				+ string(R.string.recordAlreadyExsists2)));
		assertEquals(date, text(entry, R.id.date));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Formatted and parsed back so yesterday is in the same form as the dates the screen's
		// date field produces.
		Date yesterday = DateUtils.parseLong(DateUtils.formatLong(c.getTime()));
		pick(entry, yesterday);
		assertEquals(DateUtils.formatLong(yesterday), text(entry, R.id.date));
		// The password was changed on another device: the server refuses the record, kept as not backed up.
		serverAccount(EMAIL, "changed1", "31/12/2099");
		entry.saveRecord(null);
		idle();
		// The row is still written locally, with the backup flag false.
		assertEquals("10.0 0.0 0.0 false\n", rows(yesterday));
	}

	@Test
	public void amountFieldsNormaliseAndKeepTheTotal() throws Exception {
		DailySalesRecordInsertActivity entry = entryScreen();
		set(entry, R.id.taxableSale, "007");
		set(entry, R.id.nonTaxableSale, ".5");
		set(entry, R.id.taxCollected, "1.239");
		// Leading zeros are dropped.
		assertEquals("7", text(entry, R.id.taxableSale));
		// A leading point gains a zero.
		assertEquals("0.5", text(entry, R.id.nonTaxableSale));
		// Tax keeps two decimals by cutting off, so 1.239 becomes 1.23, not 1.24.
		assertEquals("1.23", text(entry, R.id.taxCollected));
		// Gross is taxable plus non-taxable only, 7 + 0.5 = 7.50; the tax is not added.
		assertEquals("7.50", text(entry, R.id.grossSale));
		set(entry, R.id.taxableSale, "1,000");
		// The grouping comma is removed, so 1,000 counts as 1000 and gross becomes 1000 + 0.5 =
		// 1000.50.
		assertEquals("1000.50", text(entry, R.id.grossSale));
		entry.saveRecord(null);
		idle();
		assertEquals("1000.0 0.5 1.23 true\n", rows(DateUtils.parseTodayLong()));
	}

	@Test
	public void savesWithItsOwnDateWhileAnEditScreenIsOpen() throws Exception {
		DailySalesRecordInsertActivity entry = entryScreen();
		// A record three days old opened in the edit screen on top; the entry screen must still
		// save under its own date, today.
		SaleEntry other = new SaleEntry(daysAgo(3), "USD", 5, 0, 0, null);
		launch(DailySalesRecordEditActivity.class, new Intent(Routes.dailySalesRecordEditActivityName)
				.putExtra(SaleEntry.class.getName(), other));
		set(entry, R.id.taxableSale, "10");
		entry.saveRecord(null);
		idle();
		assertEquals("10.0 0.0 0.0 true\n", rows(DateUtils.parseTodayLong()));
	}

	@Test
	public void currencyFieldChangesTheCurrency() throws Exception {
		DailySalesRecordInsertActivity entry = entryScreen();
		// Tapping the currency symbol first asks for confirmation.
		view(entry, R.id.currencySymbol1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.changeCurrencyDialogMessage), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming opens a second dialog holding a spinner of currency codes.
		Dialog choose = ShadowDialog.getLatestDialog();
		Spinner currencies = choose.findViewById(R.id.currencies);
		// Selected by the code's position in the adapter, so the test does not depend on list
		// order.
		currencies.setSelection(((ArrayAdapter<CharSequence>) currencies.getAdapter()).getPosition("EUR"));
		choose.findViewById(R.id.ChangeCurrencyButton).performClick();
		idle();
		// The change shows on the screen, with the symbol field using the euro sign, and is saved
		// to the account's defaultCurrency.
		assertEquals("EUR", text(entry, R.id.defaultCurrency));
		assertEquals("\u20AC", text(entry, R.id.currencySymbol3));
		assertEquals("EUR", accountValue("defaultCurrency"));
	}
}
