package com.garleno.model;

/**
 * One rate of a tax-rate answer; the rate is kept as read and parsed by getRate.
 */
public class TaxRate {

	private String rate;
	private String name;
	private String type;

	public TaxRate(String rate, String name, String type) {
		this.rate = rate;
		this.name = name;
		this.type = type;
	}

	public double getRate() {
		return Double.parseDouble(rate);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
