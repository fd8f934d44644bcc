/*
 * Drives the reports side of the app through Robolectric: the main menu's screen switches,
 * emailing a period report as an Excel attachment, bar charts of sales per period, quarter
 * grouping in the store, the Excel exporter's file handling and the tax-rate lookup. Each test
 * starts from loggedIn() and takes every newly started screen with next() before acting on it, so
 * each screen change is followed by next(). Dialog choices go through choose(), which clicks and
 * then idles the main looper so the work started has run before the assertions. Sales are put
 * straight into the app's store with sale() rather than through the entry screen.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleno.barchart.ChartPeriod;
import com.garleno.excel.ExcelExporter;
import com.garleno.model.SaleEntry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu, email a report, bar charts and tax rates. */
public class ReportJobsTest extends JobTest {

	/**
	 * The alert text that both the accounting web link and the email report show when the network
	 * is off.
	 */
	private static final String OFFLINE = "Please connect to the internet and try again!";

	/**
	 * Message text of the most recently shown AlertDialog, as a plain String so assertEquals can
	 * compare it.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks a button of the latest dialog and runs what it starts. */
	private static void choose(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Without this the email, export or chart screen started by the click would not yet exist
		// when the caller checks for it.
		idle();
	}

	/**
	 * Months are zero-based and the Date year counts from 1900, so sale(2025, 0, 10, ...) is the
	 * tenth of January of that year. Non-taxable income is always 0 here, so taxable is the whole
	 * total of the sale.
	 */
	private static void sale(int year, int month, int day, double taxable, double tax) {
		AbstractDSRActivity.getApp().insertSale(
				new SaleEntry(null, new Date(year - 1900, month, day), "USD", taxable, 0, tax, false, false, null), true);
	}

	/**
	 * Takes the screen the last action started and returns only its class, for tests that check
	 * where navigation went.
	 */
	private static Class<?> opened() throws Exception {
		Activity screen = next();
		return screen.getClass();
	}

	@Test
	public void mainMenuOpensEachScreen() throws Exception {
		MainActivity main = loggedIn();
		// Network on so that the accounting link at the end opens the browser; the offline case is
		// checked afterwards.
		network(true);
		main.salesView(null);
		assertEquals(SalesActivity.class, opened());
		main.reportsView(null);
		assertEquals(ReportsActivity.class, opened());
		main.taxRatesView(null);
		assertEquals(AvalaraTaxRatesActivity.class, opened());
		main.otherView(null);
		assertEquals(OtherActivity.class, opened());
		main.quickbooks(null);
		// The web link starts no screen of the app but sends a VIEW intent, so it is read with
		// nextIntent() and checked by its host.
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("qbo.intuit.com", browser.getData().getHost());

		// With the network off the link starts nothing, hence the null intent, and only the
		// offline alert appears.
		network(false);
		main.quickbooks(null);
		assertNull(nextIntent());
		assertEquals(OFFLINE, alert());
	}

	/** The cells of the .xls attached to the latest email in the server's outbox. */
	private static String emailedReport(String name) throws Exception {
		// The newest mail must be a report mail before its attachment is read.
		assertTrue(lastEmail().contains("Type: DSRREPORT"));
		// Outbox entries are folders numbered from 1, so the number of entries is also the name of
		// the newest: with three mails sent, the latest is outbox/3.
		File mail = new File(serverData(), "outbox/" + new File(serverData(), "outbox").list().length);
		// Only the .xls file is wanted; any other file in the mail folder is ignored.
		File[] xls = mail.listFiles((dir, file) -> file.endsWith(".xls"));
		// The file name starts with the period's title, e.g. "DSR Report Last Month", which tells
		// which dialog choice was sent.
		assertTrue(xls[0].getName().startsWith("DSR Report " + name));
		StringBuilder cells = new StringBuilder();
		try (FileInputStream in = new FileInputStream(xls[0])) {
			// getStringCellValue is used on every cell of the first sheet, so amounts are written
			// as text, and they are found later by substring, e.g. "111.00".
			for (Row row : new HSSFWorkbook(in).getSheetAt(0))
				for (Cell cell : row)
					cells.append(cell.getStringCellValue()).append('|');
		}
		return cells.toString();
	}

	@Test
	public void emailReportSendsEachPeriodAsExcel() throws Exception {
		MainActivity main = loggedIn();
		network(true);
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
		// Last month's sale: (month + 11) % 12 gives month - 1, except that January (0) becomes
		// December (11) of the year before.
		sale(month == 0 ? year - 1 : year, (month + 11) % 12, 15, 111, 1);
		// First month of the previous quarter: in May (4) the current quarter starts at 3, so this
		// is 0, January; in February (1) it is -3, which the next line turns into October (9) of
		// the year before.
		int quarter = month / 3 * 3 - 3;
		sale(quarter < 0 ? year - 1 : year, (quarter + 12) % 12, 14, 222, 2);
		// June of last year, which only the last-year report can contain.
		sale(year - 1, 5, 13, 333, 3);
		main.reportsView(null);
		ReportsActivity reports = next();

		// The report dialog maps its buttons to periods: positive sends last month, negative last
		// quarter, neutral last year.
		reports.emailReport(null);
		choose(AlertDialog.BUTTON_POSITIVE);
		String report = emailedReport("Last Month");
		// The quarter sale always lies at least two months before last month, so last month's
		// report must not include it.
		assertTrue(report, report.contains("111.00") && !report.contains("222.00"));
		// Each send ends by starting another ReportsActivity, so the next round acts on that new
		// screen.
		reports = next();
		reports.emailReport(null);
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(emailedReport("Last Quarter").contains("222.00"));
		reports = next();
		reports.emailReport(null);
		choose(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(emailedReport("Last Year").contains("333.00"));

		reports = next();
		network(false);
		int sent = new File(serverData(), "outbox").list().length;
		reports.emailReport(null);
		choose(AlertDialog.BUTTON_POSITIVE);
		assertEquals(OFFLINE, alert());
		// The outbox count is unchanged, so no mail was queued while offline.
		assertEquals(sent, new File(serverData(), "outbox").list().length);

		// A folder where the report's file goes: the export fails and no email is sent.
		network(true);
		// The last-year mail is numbered `sent`; its attachment's name is the name the next
		// last-year export is expected to write.
		File[] lastYear = new File(serverData(), "outbox/" + sent).listFiles((dir, file) -> file.endsWith(".xls"));
		// mkdirs makes that name a folder holding a child, so no file can be written in its place.
		new File(Environment.getExternalStorageDirectory(), lastYear[0].getName() + "/in the way").mkdirs();
		reports.emailReport(null);
		choose(AlertDialog.BUTTON_NEUTRAL);
		// After the failed export nothing reaches the outbox, even with the network on.
		assertEquals(sent, new File(serverData(), "outbox").list().length);
	}

	private static int height(View bar, int id) {
		// Bar heights are set as the TextView's minimum height, so that is read back rather than
		// the laid-out height.
		return ((TextView) bar.findViewById(id)).getMinHeight();
	}

	@Test
	public void barChartsShowOneScaledBarPairPerPeriod() throws Exception {
		MainActivity main = loggedIn();
		// Tax is always a tenth of taxable, so every tax bar is a tenth of its sales bar. By
		// quarter, January and February join into Q1 with 150 and May forms Q2 with 30.
		sale(2025, 0, 10, 100, 10);
		sale(2025, 1, 10, 50, 5);
		sale(2025, 4, 10, 30, 3);
		main.reportsView(null);
		ReportsActivity reports = next();
		String[][] labels = { { "Jan 10, 2025", "Feb 10, 2025", "May 10, 2025" },
				{ "Jan, 2025", "Feb, 2025", "May, 2025" }, { "Q1 2025", "Q2 2025" } };
		// Expected totals per bar in display order; the first bar of each period is also the
		// largest, so it sets the scale.
		double[][] totals = { { 100, 50, 30 }, { 100, 50, 30 }, { 150, 30 } };
		// Chart period by button: positive daily, negative monthly, neutral quarterly, matching
		// the rows of labels and totals.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int p = 0; p < 3; p++) {
			reports.barCharts(null);
			choose(buttons[p]);
			BarChartActivity chart = next();
			// Bars are sized when the window gains focus, so this call comes before any height is
			// read.
			chart.onWindowFocusChanged(true);
			// The list's first child holds one child view per bar.
			ViewGroup bars = (ViewGroup) ((ViewGroup) chart.findViewById(R.id.listview)).getChildAt(0);
			assertEquals(labels[p].length, bars.getChildCount());
			int full = height(bars.getChildAt(0), R.id.colortext01);
			int screen = view(chart, R.id.fullView).getHeight();
			// The tallest bar is 40% of the full view's height, or 200 when that view has no
			// height, as in an unmeasured layout: a 1000-pixel view gives 400.
			assertEquals(screen > 0 ? (int) (screen * 0.4) : 200, full);
			for (int i = 0; i < bars.getChildCount(); i++) {
				View bar = bars.getChildAt(i);
				assertEquals(labels[p][i], ((TextView) bar.findViewById(R.id.title)).getText().toString());
				// Other bars scale to the first: in the monthly chart February's 50 against
				// January's 100 gives full / 2, truncated to an int.
				assertEquals((int) (full * totals[p][i] / totals[p][0]), height(bar, R.id.colortext01));
				// Tax bars use the sales scale, so with full at 200 January's tax of 10 gives a
				// bar of 200 * 100 / 10 / 100 = 20.
				assertEquals((int) (full * totals[p][i] / 10 / totals[p][0]), height(bar, R.id.colortext02));
			}
			bars.getChildAt(0).findViewById(R.id.colortext01).performClick();
			// The amount is a double joined to a String, so 100 appears as "100.0" and the tax of
			// 10 as "10.0".
			assertTrue(ShadowToast.showedToast("Period: " + labels[p][0] + ", total sales: " + totals[p][0]));
			bars.getChildAt(0).findViewById(R.id.colortext02).performClick();
			assertTrue(ShadowToast.showedToast("Period: " + labels[p][0] + ", tax collected: " + totals[p][0] / 10));
			// Back returns to the reports screen, which is taken again before the next period's
			// round.
			chart.back(null);
			reports = next();
		}
	}

	@Test
	public void quartersStartWithTheirFirstMonthAndAreNamedByIt() throws Exception {
		loggedIn();
		sale(2025, 4, 10, 30, 3);
		sale(2025, 10, 10, 20, 2);
		// Quarterly keys are the first day of each quarter: May 10 falls in the quarter starting 1
		// April, November 10 in the one starting 1 October.
		HashMap<Date, SaleEntry> quarters = AbstractDSRActivity.getApp().getSalesByPeriod(ChartPeriod.QUARTERLY);
		// Years count from 1900 and months from 0 here, so 125 names the same year as 2025 in
		// sale(), and 3 is April.
		Date q2 = new Date(125, 3, 1), q4 = new Date(125, 9, 1);
		// Exactly these two keys, so quarters without sales get no entry.
		assertEquals(new HashSet<Date>(Arrays.asList(q2, q4)), quarters.keySet());
		assertEquals("Q2 2025", quarters.get(q2).formatForPeriod(ChartPeriod.QUARTERLY));
		assertEquals("Q4 2025", quarters.get(q4).formatForPeriod(ChartPeriod.QUARTERLY));
	}

	@Test
	public void excelExportClosesItsFileAndReportsAFailedWrite() throws Exception {
		loggedIn();
		// A daily export over January; an empty list of sales still produces a file.
		ExcelExporter exporter = new ExcelExporter(ChartPeriod.DAILY, new Date(125, 0, 1), new Date(125, 0, 31));
		File xls = exporter.export(new ArrayList<SaleEntry>());
		// Every open descriptor of this process is listed under /proc/self/fd, as on Linux; none
		// may resolve to the exported file, so the exporter has closed it.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(xls.getCanonicalPath(), fd.getCanonicalPath());
		// A folder where the file goes: the write fails and no file is returned.
		xls.delete();
		// With a folder now at the file's path, export returns null instead of a file.
		new File(xls, "in the way").mkdirs();
		assertNull(exporter.export(new ArrayList<SaleEntry>()));
	}

	@Test
	public void taxRatesChecksThePostCodeAndShowsTheRates() throws Exception {
		loggedIn().reportsView(null);
		ReportsActivity reports = next();
		reports.taxRatesView(null);
		AvalaraTaxRatesActivity rates = next();
		// Each refused code shows its toast and starts nothing: empty fails first, three and seven
		// digits fail on length, and a letter fails the digits-only check.
		String[][] refused = { { "", "Please enter a Post Code." },
				{ "123", "Please enter a valid Post Code of correct length." },
				{ "1234567", "Please enter a valid Post Code of correct length." },
				{ "98a01", "Please enter a valid Post Code consisting of integers only." } };
		for (String[] c : refused) {
			set(rates, R.id.postCode, c[0]);
			rates.getAvalaraTaxRates(null);
			assertTrue(ShadowToast.showedToast(c[1]));
			assertNull(nextIntent());
		}

		set(rates, R.id.postCode, "98101");
		rates.getAvalaraTaxRates(null);
		// The lookup runs in the background; idle() lets it finish, and the results come back on a
		// newly started screen.
		idle();
		rates = next();
		// The total matches the sum of the three rows below: 6.5 + 1.3 + 2.55 = 10.35.
		assertEquals("Tax Rate (98101): 10.35%", text(rates, R.id.totalTaxRate));
		assertEquals("6.5% WASHINGTON State", text(rates, R.id.taxRate1) + " " + text(rates, R.id.taxName1) + " " + text(rates, R.id.taxType1));
		assertEquals("1.3% KING County", text(rates, R.id.taxRate2) + " " + text(rates, R.id.taxName2) + " " + text(rates, R.id.taxType2));
		assertEquals("2.55% SEATTLE City", text(rates, R.id.taxRate3) + " " + text(rates, R.id.taxName3) + " " + text(rates, R.id.taxType3));
		// Only three jurisdictions come back for this code, so the fourth row is hidden.
		assertEquals(View.GONE, view(rates, R.id.tableRow4).getVisibility());

		set(rates, R.id.postCode, "12345");
		rates.getAvalaraTaxRates(null);
		idle();
		rates = next();
		// A code without data shows this text in the total field.
		assertEquals("No Tax Data Available", text(rates, R.id.totalTaxRate));
		// Back from the rates screen goes to the main screen, not to the reports screen it came
		// from.
		rates.back(null);
		assertEquals(MainActivity.class, opened());
	}
}
