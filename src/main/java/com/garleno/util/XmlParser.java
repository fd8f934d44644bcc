/*
 * Uses a single pull parser over the stream. It checks that the first tag is dsr and reads that
 * tag's attributes into enum constants and strings. It then steps through the child elements,
 * building a Customer, a DateRange and one SaleEntry per entry, and finally returns either the
 * entries map or a Summary of everything.
 */
package com.garleno.util;

import android.util.Xml;

import com.garleno.model.BillingCycle;
import com.garleno.model.Customer;
import com.garleno.model.DateRange;
import com.garleno.model.OutcomeStatus;
import com.garleno.model.SaleEntry;
import com.garleno.model.SessionState;
import com.garleno.model.Summary;
import com.garleno.model.UserAction;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the server's answer in the format XmlBuilder writes. Returns null when the answer is
 * not such a document (the server answered with a status word instead).
 */
public class XmlParser {

	/**
	 * Returns the HashMap<Date, SaleEntry> of the entries for Screen.ONLINESYNC, else the Summary.
	 */
	public static Object parse(InputStream in, Screen screen) throws XmlPullParserException, IOException, ParseException {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, null);
			if (parser.nextTag() != XmlPullParser.START_TAG || !"dsr".equals(parser.getName()))
				return null;
		} catch (XmlPullParserException e) {
			// Only a malformed start of the document turns into null here; parse errors further in
			// are thrown to the caller.
			return null;
		}
		// Enum.valueOf throws IllegalArgumentException for a name that matches no constant, so the
		// status, action, outcome and cycle words must be spelled exactly as the constants.
		SessionState status = constant(SessionState.class, parser.getAttributeValue(null, "status"));
		UserAction action = constant(UserAction.class, parser.getAttributeValue(null, "action"));
		OutcomeStatus outcome = constant(OutcomeStatus.class, parser.getAttributeValue(null, "outcome"));
		String message = parser.getAttributeValue(null, "message");
		String licenceValid = parser.getAttributeValue(null, "licenceValid");
		Customer customer = null;
		DateRange range = null;
		HashMap<Date, SaleEntry> entries = new HashMap<Date, SaleEntry>();
		// nextTag returns START_TAG for each further child and END_TAG at the closing dsr, which
		// ends the loop.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("customer".equals(parser.getName())) {
				customer = new Customer(parser.getAttributeValue(null, "firstName"), parser.getAttributeValue(null, "lastName"),
						parser.getAttributeValue(null, "label"), parser.getAttributeValue(null, "currency"),
						parser.getAttributeValue(null, "tag"), parser.getAttributeValue(null, "reference"),
						parser.getAttributeValue(null, "note"));
			} else if ("range".equals(parser.getName())) {
				range = new DateRange(date(parser.getAttributeValue(null, "start"), DateUtils.slashDateTimeFormat()),
						date(parser.getAttributeValue(null, "end"), DateUtils.slashDateFormat()),
						constant(BillingCycle.class, parser.getAttributeValue(null, "cycle")));
			} else if ("entry".equals(parser.getName())) {
				// All three amounts are required, since Double.parseDouble throws on a missing
				// attribute, while a missing photo flag reads as false.
				SaleEntry entry = new SaleEntry(parser.getAttributeValue(null, "reference"),
						date(parser.getAttributeValue(null, "date"), DateUtils.slashDateFormat()),
						parser.getAttributeValue(null, "currency"),
						Double.parseDouble(parser.getAttributeValue(null, "taxableSales")),
						Double.parseDouble(parser.getAttributeValue(null, "nonTaxableSales")),
						Double.parseDouble(parser.getAttributeValue(null, "taxCollected")),
						Boolean.parseBoolean(parser.getAttributeValue(null, "firstPhoto")),
						Boolean.parseBoolean(parser.getAttributeValue(null, "secondPhoto")),
						date(parser.getAttributeValue(null, "createdAt"), DateUtils.slashDateTimeFormat()));
				// The map is keyed by date, so a later entry with the same date replaces an
				// earlier one.
				entries.put(entry.getDate(), entry);
			}
			// Moves to the child's end tag. Children are read as empty elements, and a child with
			// an unknown name is passed over the same way.
			parser.nextTag();
		}
		if (screen == Screen.ONLINESYNC)
			return entries;
		// A missing licenceValid stays null rather than false; any value other than true, ignoring
		// case, becomes false.
		return new Summary(customer, range, entries, status, action, outcome, message,
				licenceValid != null ? Boolean.valueOf(licenceValid) : null);
	}

	private static Date date(String text, DateFormat format) throws ParseException {
		return text != null ? format.parse(text) : null;
	}

	private static <T extends Enum<T>> T constant(Class<T> type, String name) {
		return name != null ? Enum.valueOf(type, name) : null;
	}
}
