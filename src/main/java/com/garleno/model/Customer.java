/*
 * Holds a customer's registration details as a serializable value. The constructor capitalizes the
 * first letter of both names and replaces a null or empty currency with "USD". Every field is
 * read-only after construction except currency.
 */
package com.garleno.model;

import java.io.Serializable;

public class Customer implements Serializable {

	private String firstName;
	private String lastName;
	private String contactNo;
	private String currency;
	private String secretAnswer;
	private String email;
	private String password;

	public Customer(String firstName, String lastName, String contactNo,
			String currency, String secretAnswer, String email, String password) {
		this.firstName = capitalizeFirst(firstName);
		this.lastName = capitalizeFirst(lastName);
		this.contactNo = contactNo;
		this.currency = currency;
		this.secretAnswer = secretAnswer;
		this.email = email;
		this.password = password;
		// This tests the parameter rather than the field, which holds the same value at this
		// point; for example, "" becomes "USD". setCurrency applies no such default.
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
		// Names pass through capitalizeFirst, so a null last name gives "Ann " rather than "Ann
		// null".
		return firstName + " " + lastName;
	}

	public String getContactNo() {
		return contactNo;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public String getSecretAnswer() {
		return secretAnswer;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// All seven fields are joined with single spaces, in a fixed order that starts with email.
		return getEmail() + " " + getPassword() + " " + getFirstName() + " "
				+ getLastName() + " " + getContactNo() + " " + getCurrency() + " "
				+ getSecretAnswer();
	}

	// Capitalize first character
	public String capitalizeFirst(String val) {
		// Only the first character changes, for example "smith" becomes "Smith" and "mcDONALD"
		// becomes "McDONALD". Null or "" gives "", and if the try throws, the input is returned
		// unchanged.
		try {
			if (val == null || val.length() < 1)
				return "";
			return val.substring(0, 1).toUpperCase() + val.substring(1);
		} catch (Exception e) {
		}
		return val;
	}

}
