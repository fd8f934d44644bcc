/*
 * Records the sales for a single date: taxable and non-taxable amounts, tax collected, currency,
 * two photo flags and a creation time. Entries are ordered by date. The public constructors
 * replace a null creation time with the current time and an empty currency with "USD". The
 * nine-argument constructor chains through a private one that sets the reference. Display helpers
 * build localized text from the current activity's resources and format the date to suit a chart
 * period.
 */
package com.garleno.model;

import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.barchart.ChartPeriod;
import com.garleno.util.DateUtils;
import com.garleno.util.MoneyFormat;

import java.io.Serializable;
import java.util.Date;

public class SaleEntry implements Serializable, Comparable {
	/**
	 * Default ordering is by date.
	 */
	@Override
	public int compareTo(Object another) {
		// The raw Comparable cast throws ClassCastException for anything other than a SaleEntry.
		return compareByDate((SaleEntry)another);
	}

	private String reference;
	private Date date;
	private String currency;
	private double taxableSales;
	private double nonTaxableSales;
	private double taxCollected;
	/**
	 * getPhotoCount counts how many of these two flags are true, giving 0, 1 or 2.
	 */
	private boolean firstPhoto = false;
	private boolean secondPhoto = false;
	private Date createdAt;

	public SaleEntry(Date date, String currency, double taxableSales,
			double nonTaxableSales, double taxCollected, Date createdAt) {
		this.date = date;
		this.currency = currency;
		this.taxableSales = taxableSales;
		this.nonTaxableSales = nonTaxableSales;
		this.taxCollected = taxCollected;
		this.createdAt = createdAt;
		// A null createdAt is replaced by DateUtils.parseNowSlashDateTime(), so every entry
		// carries a creation time.
		if (this.createdAt == null || this.createdAt.equals(""))
			this.createdAt = DateUtils.parseNowSlashDateTime();

		// This tests the parameter, so null or "" gives "USD" and any other value is kept as
		// passed.
		if (currency == null || currency.length() == 0)
			this.currency = "USD";
	}

	public SaleEntry(String reference, Date date, String currency,
			double taxableSales, double nonTaxableSales, double taxCollected,
			boolean firstPhoto, boolean secondPhoto, Date createdAt) {

		// The chain runs from this constructor to the private one (which sets reference) to the
		// base one (which applies the defaults). The photo flags are set last.
		this(reference, date, currency, taxableSales, nonTaxableSales,
				taxCollected, createdAt);
		this.firstPhoto = firstPhoto;
		this.secondPhoto = secondPhoto;

	}

	private SaleEntry(String reference, Date date, String currency,
			double taxableSales, double nonTaxableSales, double taxCollected,
			Date createdAt) {
		this(date, currency, taxableSales, nonTaxableSales, taxCollected,
				createdAt);
		this.reference = reference;

	}

	/**
	 * Returns a copy of the SaleEntry with the given Date
	 */
	
	
	public SaleEntry copyForDate(Date inDate) {
		// The copy keeps the amounts, currency and createdAt, but its reference is null and both
		// photo flags are false.
		return new SaleEntry(inDate, currency, taxableSales,
				nonTaxableSales, taxCollected, 
				createdAt);
	}

	public String getReference() {
		return reference;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getTaxableSales() {
		return taxableSales;
	}

	public void setTaxableSales(double taxableSales) {
		this.taxableSales = taxableSales;
	}

	public double getNonTaxableSales() {
		return nonTaxableSales;
	}

	public void setNonTaxableSales(double nonTaxableSales) {
		this.nonTaxableSales = nonTaxableSales;
	}

	public double getTaxCollected() {
		return taxCollected;
	}

	public void setTaxCollected(double taxCollected) {
		this.taxCollected = taxCollected;
	}

	public boolean isFirstPhoto() {
		return firstPhoto;
	}

	public void setFirstPhoto(boolean firstPhoto) {
		this.firstPhoto = firstPhoto;
	}

	public boolean isSecondPhoto() {
		return secondPhoto;
	}

	public void setSecondPhoto(boolean secondPhoto) {
		this.secondPhoto = secondPhoto;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	// text summary of entry
	public String getSummaryText() {
		// The symbol comes from DSRApplication.peekCurrencySymbol(), not from this entry's
		// currency field.
		String c = DSRApplication.peekCurrencySymbol();

		// Builds four labelled lines. Each of the first three ends with "\n", and the photo-count
		// line has none.
		String s =  " "
				+ AbstractDSRActivity.getApp().getCurrentActivity().getResources()
						.getString(R.string.taxableSaleDesc) + " ------- " + c
				+ " " + MoneyFormat.format(getTaxableSales()) + "\n";
		s += " "
				+ AbstractDSRActivity.getApp().getCurrentActivity().getResources()
						.getString(R.string.nonTaxableSaleDesc) + " -- " + c
				+ " " + MoneyFormat.format(getNonTaxableSales()) + "\n";
		s += " "
				+ AbstractDSRActivity.getApp().getCurrentActivity().getResources()
						.getString(R.string.taxCollectedDesc) + " ------ " + c
				+ " " + MoneyFormat.format(getTaxCollected()) + "\n";
		s += " "
				+ AbstractDSRActivity.getApp().getCurrentActivity().getResources()
						.getString(R.string.noOfPhotosDesc) + " ----- : "
				+ getPhotoCount();
		return s;
	}

	public int getPhotoCount() {
		int c = 0;
		if (isFirstPhoto())
			c++;
		if (isSecondPhoto())
			c++;
		return c;
	}

	public String getTotal() {
		// Tax collected is left out of the total; for example, 100.0 taxable and 20.0 non-taxable
		// give MoneyFormat.format(120.0).
		return MoneyFormat.format(getTaxableSales() + getNonTaxableSales());
	}

	@Override
	public String toString() {
		return getSummaryText();
	}

	public int compareByDate(SaleEntry other) {
		// operator < 0 => before
		// operator == 0 => same date
		// operator > 0 => after
		return getDate().compareTo(other.getDate());
	}


	/** Add other Entry Totals To This Entry Totals
	 * 
	 * @param other  Sales and Taxes will henceforth be added
	 * to this SaleEntry object
	 */
	public void addTotals(SaleEntry other){
		// Only the three amounts are summed. Date, currency, photos and reference stay as they
		// were, and no currency conversion is applied.
		setTaxableSales(getTaxableSales() + other.getTaxableSales());
		setNonTaxableSales(getNonTaxableSales() + other.getNonTaxableSales());
		setTaxCollected(getTaxCollected() + other.getTaxCollected());
	}

	/**
	 * Format the entry's date for display on bar charts
	 */
	public String formatForPeriod(ChartPeriod period){
		String s;
		// DAILY uses formatLong, and every other period goes to formatByPeriod; a null period
		// throws NullPointerException at the switch.
		switch (period){
			case DAILY : 
				s = DateUtils.formatLong(getDate()); 
				break;
			default: s = DateUtils.formatByPeriod(getDate(), period);
		}
		return s;
	}
}
