/*
 * Builds the text in one StringBuilder in a fixed order: the root's attributes, then a customer
 * element and a range element when each is present, then one entry element per value of
 * getEntriesByDate, closed by </dsr>. attribute() does all escaping and null skipping.
 */
package com.garleno.util;

import com.garleno.model.Customer;
import com.garleno.model.DateRange;
import com.garleno.model.SaleEntry;
import com.garleno.model.Summary;

import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes a Summary in the server's one-line format read back by XmlParser: a dsr element with
 * customer, range and entry elements. Attributes with a null value are left out.
 */
public class XmlBuilder {

	public static String toXml(Summary summary) {
		// A null summary gives the empty string, not an empty dsr element.
		if (summary == null)
			return "";
		StringBuilder xml = new StringBuilder("<dsr");
		attribute(xml, "status", summary.getStatus());
		attribute(xml, "action", summary.getAction());
		attribute(xml, "outcome", summary.getOutcome());
		attribute(xml, "message", summary.getMessage());
		attribute(xml, "licenceValid", summary.getLicenceValid());
		xml.append('>');
		Customer customer = summary.getCustomer();
		if (customer != null) {
			xml.append("<customer");
			attribute(xml, "firstName", customer.getFirstName());
			attribute(xml, "lastName", customer.getLastName());
			// Customer fields go out under other names: contact number as label, secret answer as
			// tag, email as reference and password as note. XmlParser reads these same names back
			// in the same order.
			attribute(xml, "label", customer.getContactNo());
			attribute(xml, "currency", customer.getCurrency());
			attribute(xml, "tag", customer.getSecretAnswer());
			attribute(xml, "reference", customer.getEmail());
			attribute(xml, "note", customer.getPassword());
			xml.append("/>");
		}
		DateRange range = summary.getRange();
		if (range != null) {
			xml.append("<range");
			// The start keeps both date and time but the end only the date; XmlParser parses each
			// with the matching format.
			attribute(xml, "start", range.getStart() != null ? DateUtils.formatSlashDateTime(range.getStart()) : null);
			attribute(xml, "end", range.getEnd() != null ? DateUtils.formatSlash(range.getEnd()) : null);
			attribute(xml, "cycle", range.getCycle());
			xml.append("/>");
		}
		// Entries appear in whatever order the map's values iterate.
		for (SaleEntry entry : summary.getEntriesByDate().values()) {
			xml.append("<entry");
			attribute(xml, "reference", entry.getReference());
			attribute(xml, "date", entry.getDate() != null ? DateUtils.formatSlash(entry.getDate()) : null);
			attribute(xml, "currency", entry.getCurrency());
			attribute(xml, "taxableSales", entry.getTaxableSales());
			attribute(xml, "nonTaxableSales", entry.getNonTaxableSales());
			attribute(xml, "taxCollected", entry.getTaxCollected());
			attribute(xml, "firstPhoto", entry.isFirstPhoto());
			attribute(xml, "secondPhoto", entry.isSecondPhoto());
			attribute(xml, "createdAt", entry.getCreatedAt() != null ? DateUtils.formatSlashDateTime(entry.getCreatedAt()) : null);
			xml.append("/>");
		}
		return xml.append("</dsr>").toString();
	}

	// Line breaks are escaped too, so that the document stays on one line
	private static void attribute(StringBuilder xml, String name, Object value) {
		// Example: the value Ann & Co followed by a newline is written as Ann &amp; Co&#10;.
		if (value != null)
			xml.append(' ').append(name).append("=\"")
					.append(StringEscapeUtils.escapeXml(String.valueOf(value)).replace("\n", "&#10;").replace("\r", "&#13;"))
					.append('"');
	}
}
