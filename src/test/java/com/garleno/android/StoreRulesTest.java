/*
 * Checks the app's local store and its XML format without going through screens. Account data
 * written by saveAccountInfo is read back with refreshAccountInfo, and sales move through
 * insertSale, updateSale and deleteSale, with loadDailySales called after each change so that
 * getDailySales shows it. The XML test writes a Summary with XmlBuilder, parses it back for
 * several screens, requires the same text when it is written again, and then reads its entries as
 * a sync answer.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garleno.model.BillingCycle;
import com.garleno.model.Customer;
import com.garleno.model.DateRange;
import com.garleno.model.OutcomeStatus;
import com.garleno.model.SaleEntry;
import com.garleno.model.SessionState;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;
import com.garleno.util.Screen;
import com.garleno.util.XmlBuilder;
import com.garleno.util.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local store through DSRApplication and the provider, and the client's XML both ways. */
public class StoreRulesTest extends JobTest {

	/**
	 * Months count from 0 and years from 1900 in this Date constructor, so 2 is the third month;
	 * the one sales day used in these tests.
	 */
	private static final Date DAY = new Date(126, 2, 5);

	@Test
	public void accountAndSalesRoundTripThroughTheProvider() {
		DSRApplication app = (DSRApplication) RuntimeEnvironment.getApplication();
		Summary saved = new Summary(new Customer("Ann", "Shop", "5550100", "EUR", "blue", EMAIL, PASSWORD),
				new DateRange(new Date(126, 0, 1, 8, 30, 0), new Date(199, 11, 31), BillingCycle.TRIALFREE),
				SessionState.LOGGEDIN, Boolean.FALSE);
		app.saveAccountInfo(saved, true, false);
		app.refreshAccountInfo(true);
		Summary account = app.getAccountInfo();
		// refreshAccountInfo replaces the cached Summary with another object rather than keeping
		// the one saved.
		assertNotSame(saved, account);
		// Customer.toString puts email and password first, then the other fields in constructor
		// order.
		assertEquals(EMAIL + " " + PASSWORD + " Ann Shop 5550100 EUR blue", account.getCustomer().toString());
		assertEquals(saved.getRange().toString(), account.getRange().toString());
		// The symbol follows the stored currency code, EUR giving the euro sign.
		assertEquals("€", app.getCurrencySymbol());
		// Login state is stored and survives a refresh.
		app.updateLoginState(SessionState.LOGGEDOUT);
		app.refreshAccountInfo(true);
		assertEquals(SessionState.LOGGEDOUT, app.getLoginState());

		// false leaves the sale pending: it appears in getPendingSales until an update passes
		// true.
		app.insertSale(new SaleEntry(null, DAY, "EUR", 100, 20.5, 8, true, false, null), false);
		app.loadDailySales();
		SaleEntry sale = app.getDailySales().get(DAY);
		// The store gives the new sale a reference even though none was passed.
		assertNotNull(sale.getReference());
		// Total is taxable plus non-taxable, 100 + 20.5 = 120.50, as a two-decimal string, while
		// tax stays a double printed as 8.0.
		assertEquals("120.50 8.0 true false", sale.getTotal() + " " + sale.getTaxCollected() + " " + sale.isFirstPhoto() + " " + sale.isSecondPhoto());
		assertTrue(app.getPendingSales().containsKey(DAY));

		sale.setTaxableSales(150);
		app.updateSale(sale, true);
		app.loadDailySales();
		// 150 + 20.5 = 170.50.
		assertEquals("170.50", app.getDailySales().get(DAY).getTotal());
		assertFalse(app.getPendingSales().containsKey(DAY));

		app.deleteSale(sale);
		app.loadDailySales();
		// After delete and reload the day has no sale left.
		assertTrue(app.getDailySales().isEmpty());
	}

	@Test
	public void accountWithoutPaymentModeIsReadBack() throws Exception {
		DSRApplication app = (DSRApplication) RuntimeEnvironment.getApplication();
		app.saveAccountInfo(new Summary(new Customer("Ann", "Shop", "5550100", "USD", "blue", EMAIL, PASSWORD),
				new DateRange(new Date(126, 0, 1, 8, 30, 0), new Date(199, 11, 31), null), SessionState.LOGGEDIN, Boolean.FALSE), true, false);
		setUpProcess();
		app.refreshAccountInfo(false);
		assertEquals(EMAIL, app.getEmail());
		assertTrue(app.isLoggedIn());
		// A null billing cycle, saved for an account without a payment mode, reads back as null.
		assertNull(app.getAccountInfo().getRange().getCycle());
	}

	private static InputStream answer(String text) {
		// UTF-8 bytes, because the parser reads a stream.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void xmlWrittenByXmlBuilderIsReadBackByXmlParser() throws Exception {
		HashMap<Date, SaleEntry> entries = new HashMap<Date, SaleEntry>();
		// Reference "7" and a creation time at 21:00, both of which must survive the round trip.
		entries.put(DAY, new SaleEntry("7", DAY, "USD", 100, 20.5, 8.25, true, false, new Date(126, 2, 5, 21, 0, 0)));
		// A name with a quote, ampersand and angle brackets, a password with a newline and a
		// message with double quotes all test escaping.
		Summary sent = new Summary(new Customer("Ann", "O'Shop & <Co>", "5550100", "USD", "blue", EMAIL, "line 1\nline 2"),
				new DateRange(new Date(126, 0, 1, 8, 30, 0), new Date(199, 11, 31), BillingCycle.TRIALFREE), entries,
				SessionState.LOGGEDIN, UserAction.LOGIN, OutcomeStatus.SUCCESS, "say \"hi\"", Boolean.TRUE);
		String xml = XmlBuilder.toXml(sent);
		// The newline in the password is escaped, so the XML stays on one line.
		assertFalse(xml.contains("\n"));
		// The same text is parsed as the answer for each of these three screens.
		for (Screen screen : new Screen[] { Screen.LOGIN, Screen.REGISTER, Screen.CHANGEPASSWORD }) {
			Summary read = (Summary) XmlParser.parse(answer(xml), screen);
			assertEquals("O'Shop & <Co>", read.getCustomer().getLastName());
			assertEquals("line 1\nline 2", read.getCustomer().getPassword());
			assertEquals(sent.getRange().getEnd(), read.getRange().getEnd());
			// Writing the parsed Summary again gives identical text, so nothing was lost or
			// changed.
			assertEquals(xml, XmlBuilder.toXml(read));
		}
		@SuppressWarnings("unchecked")
		HashMap<Date, SaleEntry> synced = (HashMap<Date, SaleEntry>) XmlParser.parse(answer(xml), Screen.ONLINESYNC);
		SaleEntry entry = synced.get(DAY);
		// The total is recomputed from the parsed amounts, 100 + 20.5 = 120.50.
		assertEquals("7 120.50 8.25 true", entry.getReference() + " " + entry.getTotal() + " " + entry.getTaxCollected() + " " + entry.isFirstPhoto());
		assertEquals(entries.get(DAY).getCreatedAt(), entry.getCreatedAt());

		// A plain-text answer that is not XML parses to null for LOGIN.
		assertNull(XmlParser.parse(answer("INVLIDCREDENTIALS"), Screen.LOGIN));
	}
}
