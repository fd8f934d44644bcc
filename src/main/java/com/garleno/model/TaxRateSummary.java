/*
 * Holds a total tax rate string and a list of TaxRate items. The post code is set only through
 * setPostCode and stays null until then.
 */
package com.garleno.model;

import java.util.ArrayList;

/** Summary of TaxRates
 */
public class TaxRateSummary {

	private String postCode;
	private String totalRate;
	/**
	 * The constructor overwrites this default, so passing null leaves the list null and makes
	 * toString throw NullPointerException.
	 */
	private ArrayList<TaxRate> taxRateItems = new ArrayList<TaxRate>();

	public TaxRateSummary(String totalRate, ArrayList<TaxRate> taxRateItems) {
		this.totalRate = totalRate;
		this.taxRateItems = taxRateItems;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getTotalRate() {
		return totalRate;
	}

	/**
	 * Returns ArrayList of TaxRate objects
	 */
	public ArrayList<TaxRate> getTaxRateItems() {
		// Returns the stored list itself, so callers' changes alter this summary.
		return taxRateItems;
	}

	@Override
	public String toString() {
		return "postCode = " + postCode + "; totalRate = " + totalRate + "; "
				+ "taxRateItems =" + taxRateItems.toString();
	}

}
