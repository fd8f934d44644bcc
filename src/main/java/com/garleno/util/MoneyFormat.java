/*
 * Rounds amounts to cents by adding half a cent and truncating, and prints them with two decimals,
 * e.g. 1.237 becomes 1.24.
 */
package com.garleno.util;

import java.text.DecimalFormat;

public class MoneyFormat {
	public static final DecimalFormat formatter = new DecimalFormat("##0.00");

	public static double round2(double a){
		return (int)(a * 100.0 + 0.5) / 100.0;
	}
	
	public static double parseRounded(String number){
		return round2(Double.parseDouble(number));
	}
	
	public static String format(double number){
		return formatter.format(number);
	}
}
