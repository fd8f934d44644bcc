package com.garleno.model;

import java.io.Serializable;

public class Customer implements Serializable {

	private String firstName;
	private String lastName;
	private String label;
	private String currency;
	private String tag;
	private String reference;
	private String note;

	public Customer(String firstName, String lastName, String label,
			String currency, String tag, String reference, String note) {
		// Names are capitalized here only; null or empty names become "", so getFullName never
		// shows "null".
		this.firstName = capitalizeFirst(firstName);
		this.lastName = capitalizeFirst(lastName);
		this.label = label;
		this.currency = currency;
		this.tag = tag;
		this.reference = reference;
		this.note = note;
		// The USD default applies only at construction; setCurrency stores any value as given.
		if (currency == null || currency.length() == 0)
			this.currency = "USD";
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFullName() {
		return firstName + " " + lastName;
	}

	public String getLabel() {
		return label;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTag() {
		return tag;
	}

	public String getReference() {
		return reference;
	}

	public String getNote() {
		return note;
	}

	@Override
	public String toString() {
		return getReference() + " " + getNote() + " " + getFirstName() + " "
				+ getLastName() + " " + getLabel() + " " + getCurrency() + " "
				+ getTag();
	}

	// Capitalize first character
	public String capitalizeFirst(String val) {
		try {
			if (val == null || val.length() < 1)
				return "";
			// Only the first character changes: "smith" becomes "Smith", "mcDonald" becomes
			// "McDonald".
			return val.substring(0, 1).toUpperCase() + val.substring(1);
		} catch (Exception e) {
		}
		return val;
	}

}
