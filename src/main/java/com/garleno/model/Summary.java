/*
 * Bundles what a request returns for a customer: the customer, a date range, sale entries keyed by
 * date, session state, the action performed, the outcome, a message and a licence flag. The three
 * constructors fill different subsets. The four-argument one leaves action, outcome and message
 * null and keeps the empty default map. setSingleEntry swaps in a new map holding one entry.
 */
package com.garleno.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Summary implements Serializable {

	private Customer customer;
	private DateRange range;
	/**
	 * Defaults to an empty map, so it is null only if null is passed in through the constructor or
	 * the setter.
	 */
	private HashMap<Date, SaleEntry> entriesByDate = new HashMap<Date, SaleEntry>();
	private SessionState status; // login state
	private UserAction action; // type of action that was performed
	private OutcomeStatus outcome; // success or failure of request
	private String message; // error or success message
	/**
	 * Boxed, so the value can be null as well as true or false.
	 */
	private Boolean licenceValid;

	public Summary(Customer customer, DateRange range, SessionState status,
			UserAction action, OutcomeStatus outcome, String message,
			Boolean licenceValid) {
		this.customer = customer;
		this.range = range;
		this.status = status;
		this.action = action;
		this.outcome = outcome;
		this.message = message;
		this.licenceValid = licenceValid;
	}

	public Summary(Customer customer, DateRange range, SessionState status,
			Boolean licenceValid) {
		this.customer = customer;
		this.range = range;
		this.status = status;
		this.licenceValid = licenceValid;
	}

	public Summary(Customer customer, DateRange range,
			HashMap<Date, SaleEntry> entriesByDate, SessionState status,
			UserAction action, OutcomeStatus outcome, String message,
			Boolean licenceValid) {
		this.customer = customer;
		this.range = range;
		// The caller's map itself is stored, so later changes made through either reference are
		// seen by both.
		this.entriesByDate = entriesByDate;
		this.status = status;
		this.action = action;
		this.outcome = outcome;
		this.message = message;
		this.licenceValid = licenceValid;
	}

	public Customer getCustomer() {
		return customer;
	}

	public DateRange getRange() {
		return range;
	}

	public HashMap<Date, SaleEntry> getEntriesByDate() {
		return entriesByDate;
	}

	public void setEntriesByDate(HashMap<Date, SaleEntry> entriesByDate) {
		this.entriesByDate = entriesByDate;
	}

	public void setSingleEntry(SaleEntry entry) {
		// clear the dictionary
		entriesByDate = new HashMap<Date, SaleEntry>();
		entriesByDate.put(entry.getDate(), entry); // store the entry under its
													// date
	}

	public SessionState getStatus() {
		return status;
	}

	public void setStatus(SessionState status) {
		this.status = status;
	}

	public UserAction getAction() {
		return action;
	}

	public void setAction(UserAction action) {
		this.action = action;
	}

	public OutcomeStatus getOutcome() {
		return outcome;
	}

	public String getMessage() {
		return message;
	}

	public Boolean getLicenceValid() {
		return licenceValid;
	}

	public void setLicenceValid(Boolean licenceValid) {
		this.licenceValid = licenceValid;
	}

	@Override
	public String toString() {
		// Entries, action, outcome and message are left out of this text.
		return getCustomer() + " " + getRange() + " " + getStatus() + " "
				+ getLicenceValid();
	}

}
