/*
 * Tests the sales record screens for a logged-in account: search with date pickers, the list and
 * its long-press menu, the record view, edit, delete and email. records() seeds data by launching
 * the insert screen once per day offset with a taxable sale of 10 times that offset, so one day
 * ago holds 10 and two days ago 20. The list helpers search from a chosen start day to the end
 * date the search screen offers, and tap and longPress act on the rows that list shows. Checks
 * read the screen, the local sales table through row(), and the server entry file named by date
 * under serverData().
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garleno.android.db.DSRSQLiteDatabase;
import com.garleno.model.SaleEntry;
import com.garleno.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Search, list, view, edit, delete and email the records of the sales menu. Toasts
 * are looked for among all shown: the app's sound thread toasts as well, at its own pace.
 */
public class RecordJobsTest extends JobTest {

	/** Picks a day in the date picker a date field opens. */
	private static void pick(View field, int daysAgo) throws Exception {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Date d = daysAgo(daysAgo);
		// Date.getYear counts from 1900 while DatePickerDialog takes a full year; both use a
		// zero-based month, so only the year is adjusted.
		picker.updateDate(1900 + d.getYear(), d.getMonth(), d.getDate());
		// Confirming writes the picked date into the field that opened the picker; idle lets the
		// result run.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Logs in and adds records through the new-entry screen (taxable sales: 10 times days ago); returns the main menu. */
	private static MainActivity records(int... daysAgo) throws Exception {
		MainActivity main = loggedIn();
		for (int n : daysAgo) {
			DailySalesRecordInsertActivity entry = launch(DailySalesRecordInsertActivity.class,
					new Intent(Routes.dailySalesRecordInsertActivityName));
			set(entry, R.id.date, DateUtils.formatLong(daysAgo(n)));
			set(entry, R.id.taxableSale, String.valueOf(10 * n));
			// For n days ago the taxable sale is 10 * n, e.g. 10 for 1 and 20 for 2, and each save
			// is let run before the next.
			entry.saveRecord(null);
			idle();
		}
		return main;
	}

	/** Searches from the given day to today and returns the list it opens. */
	private static DailySalesRecordListActivity list(SearchDailySalesRecordsActivity search, int daysAgo)
			throws Exception {
		// Only the start date is picked; the end date keeps what the search screen shows.
		pick(view(search, R.id.startDate), daysAgo);
		search.searchRecords(null);
		return next();
	}

	private static DailySalesRecordListActivity list(int daysAgo) throws Exception {
		return list(launch(SearchDailySalesRecordsActivity.class,
				new Intent(Routes.searchDailySalesRecordsActivityName)), daysAgo);
	}

	private static String rowDate(ListView rows, int i) {
		// The row's date is in the view with id duration.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.duration)).getText().toString();
	}

	/** Long-presses a row and picks an item of its context menu by title. */
	private static void longPress(DailySalesRecordListActivity list, int row, String item) {
		list.getListView().getChildAt(row).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Every menu item whose title matches is clicked, then idle lets the chosen action run.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (menu.getListView().getAdapter().getItem(i).toString().equals(item))
				shadowOf(menu).clickOnItem(i);
		idle();
	}

	/** Opens the record of a list row. */
	private static DailySalesRecordViewActivity tap(DailySalesRecordListActivity list, int row) throws Exception {
		ListView rows = list.getListView();
		// The row view and its position are passed as a real item click would.
		rows.performItemClick(rows.getChildAt(row), row, row);
		return next();
	}

	/** The local row of a day as taxableIncome and serverBackedUp, or null. */
	private static String row(Date day) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DSRSQLiteDatabase.salesTable,
				new String[] { "taxableIncome", "serverBackedUp" }, "salesDate=?",
				new String[] { DateUtils.formatSlash(day) }, null)) {
			// taxableIncome and serverBackedUp joined by a space, e.g. 15.5 true after an edit
			// that reached the server.
			return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
		}
	}

	private static File onServer(Date day) {
		// One file per day, named yyyyMMdd, so a deleted record can be checked by the file's
		// absence.
		return new File(serverData(), "accounts/" + EMAIL + "/entries/" + new SimpleDateFormat("yyyyMMdd").format(day) + ".xml");
	}

	@Test
	public void searchRefusesFutureDateAndListsTheRange() throws Exception {
		records(1, 3).salesView(null);
		SalesActivity sales = next();
		sales.viewSales(null);
		SearchDailySalesRecordsActivity search = next();
		// An end date one day ahead is refused with a toast and the field goes back to today.
		pick(view(search, R.id.endDate), -1);
		assertTrue(ShadowToast.showedToast(string(R.string.validSearchDates)));
		assertEquals(DateUtils.formatLong(daysAgo(0)), text(search, R.id.endDate));
		// Records exist for one and three days ago, so a search from two days ago lists only the
		// first.
		DailySalesRecordListActivity list = list(search, 2);
		assertEquals(1, list.getListView().getAdapter().getCount());
		assertEquals(DateUtils.formatLong(daysAgo(1)), rowDate(list.getListView(), 0));
	}

	@Test
	public void listShowsTheRangeInDateOrderWithItsMenu() throws Exception {
		records(1, 2);
		DailySalesRecordListActivity list = list(2);
		ListView rows = list.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		// Rows come in ascending date order, two days ago first.
		assertEquals(DateUtils.formatLong(daysAgo(2)), rowDate(rows, 0));
		assertEquals(DateUtils.formatLong(daysAgo(1)), rowDate(rows, 1));
		assertEquals(DateUtils.formatLong(daysAgo(2)), text(tap(list, 0), R.id.date));
		longPress(list, 1, string(R.string.viewPicturesMenu));
		assertTrue(ShadowToast.showedToast(string(R.string.noPictures)));
		longPress(list, 1, string(R.string.editRecordMenu));
		DailySalesRecordEditActivity edit = next();
		assertEquals(DateUtils.formatLong(daysAgo(1)), text(edit, R.id.date));
		// The edit screen shows the taxable sale with two decimals, 10.00 for the record of one
		// day ago.
		assertEquals("10.00", text(edit, R.id.taxableSale));
	}

	@Test
	public void viewShowsAmountsWithSymbolAndPicturesOnlyWithPhotos() throws Exception {
		records(1);
		DailySalesRecordViewActivity view = tap(list(1), 0);
		// Amounts show with the currency symbol; tax collected is 0 and gross equals taxable
		// because only taxable was entered.
		assertEquals("$10.00", text(view, R.id.taxableSale));
		assertEquals("$0.00", text(view, R.id.taxCollected));
		assertEquals("$10.00", text(view, R.id.grossSale));
		assertFalse(view(view, R.id.pictureButton).isEnabled());
		// A record with a photo, as the list passes it on.
		Intent withPhoto = new Intent(Routes.dailySalesRecordViewActivityName);
		// A SaleEntry passed as an extra under its class name enables the picture button that the
		// seeded record left disabled.
		withPhoto.putExtra(SaleEntry.class.getName(), new SaleEntry("1", daysAgo(1), "USD", 10, 0, 0, true, false, daysAgo(0)));
		assertTrue(view(launch(DailySalesRecordViewActivity.class, withPhoto), R.id.pictureButton).isEnabled());
	}

	@Test
	public void editUpdatesTheRowAndTheServer() throws Exception {
		records(1);
		DailySalesRecordViewActivity view = tap(list(1), 0);
		view.editRecord((View) null);
		DailySalesRecordEditActivity edit = next();
		set(edit, R.id.taxableSale, "");
		edit.saveRecord(null);
		// An empty taxable sale is refused with a toast before anything is saved.
		assertTrue(ShadowToast.showedToast(string(R.string.entertaxableSale)));
		set(edit, R.id.taxableSale, "15.5");
		edit.saveRecord(null);
		idle();
		// The edit stores 15.5 as typed and the row is marked backed up once the server has it.
		assertEquals("15.5 true", row(daysAgo(1)));
		String entry = new String(Files.readAllBytes(onServer(daysAgo(1)).toPath()));
		assertTrue(entry, entry.contains("taxableSales=\"15.5\""));
		// After the edit the app asks for the first picture again, as after a new entry.
		assertEquals(string(R.string.takeFirstPicture),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deleteRemovesTheRecordHereAndOnTheServer() throws Exception {
		records(1, 2);
		// In the list from two days ago, row 1 is the record of one day ago.
		DailySalesRecordViewActivity view = tap(list(2), 1);
		view.deleteRecord((View) null);
		idle();
		assertEquals(SalesActivity.class, next().getClass());
		assertEquals(null, row(daysAgo(1)));
		assertFalse(onServer(daysAgo(1)).exists());
		DailySalesRecordListActivity list = list(2);
		// Deleting from the long-press menu removes the record here, on the server and from the
		// app's daily sales map.
		longPress(list, 0, string(R.string.deleteRecordMenu));
		assertEquals(SalesActivity.class, next().getClass());
		assertEquals(null, row(daysAgo(2)));
		assertFalse(onServer(daysAgo(2)).exists());
		assertFalse(AbstractDSRActivity.getApp().getDailySales().containsKey(daysAgo(2)));
	}

	@Test
	public void emailSendsTheRecordOrAsksForTheNetwork() throws Exception {
		records(1);
		network(true);
		// No picture for the new record, then yes on the email prompt that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(string(R.string.salesPictureEmail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Both sends share this start: the dsrReport string and the record's long date.
		String subject = "To: " + EMAIL + "\nType: EMAILRECORD\nSubject: " + string(R.string.dsrReport) + " - "
				+ DateUtils.formatLong(daysAgo(1));
		assertTrue(lastEmail(), lastEmail().startsWith(subject)
				&& lastEmail().contains(string(R.string.emailPicturesSecondParagraph)));
		assertEquals(SalesActivity.class, next().getClass());
		DailySalesRecordViewActivity view = tap(list(1), 0);
		view.emailRecord((View) null);
		idle();
		String email = lastEmail();
		// Emailed later from the view, the record's text names the day its pictures belong to and
		// lists the taxable sale with its symbol.
		assertTrue(email, email.startsWith(subject) && email.contains(string(R.string.emailOldPicturesSecondParagraph)
				+ " " + DateUtils.formatLong(daysAgo(1))) && email.contains(string(R.string.taxableSaleDesc) + ": $10.00"));
		network(false);
		// Offline, emailRecord alerts and sends nothing, so the last email stays the one before.
		view.emailRecord((View) null);
		idle();
		assertEquals("Please connect to the internet and try again!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(email, lastEmail());
	}
}
