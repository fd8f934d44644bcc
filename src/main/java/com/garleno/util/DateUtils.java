/*
 * Formats and parses dates with four SimpleDateFormat patterns, two long-month ones and two
 * day-first slash ones, each with and without time. Every call builds a fresh formatter in the
 * default locale and time zone, so no formatter state is shared. The today and now parsers format
 * the current time and parse it back, which drops what the pattern omits, and return null if that
 * parse fails. formatByPeriod makes chart and report labels.
 */
package com.garleno.util;

import com.garleno.barchart.ChartPeriod;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	public static String formatTodayLong(){
		DateFormat dateFormat = longDateFormat();
		return dateFormat.format(Calendar.getInstance().getTime());
	}
	
	public static String formatTodaySlash(){
		DateFormat dateFormat = slashDateFormat();
		return dateFormat.format(Calendar.getInstance().getTime());
	}
	
	public static String formatNowDateTime(){
		DateFormat dateFormat = longDateTimeFormat();
		return dateFormat.format(Calendar.getInstance().getTime());
	}
	
	public static String formatNowSlashDateTime(){
		DateFormat dateFormat = slashDateTimeFormat();
		return dateFormat.format(Calendar.getInstance().getTime());
	}
	
	public static String formatLong(Date date){
		DateFormat dateFormat = longDateFormat();
		return dateFormat.format(date);
	}
	
	public static String formatSlash(Date date){
		DateFormat dateFormat = slashDateFormat();
		return dateFormat.format(date);
	}
	
	public static String formatSlashDateTime(Date date){
		DateFormat dateFormat = slashDateTimeFormat();
		return dateFormat.format(date);
	}
	
	/**
	 * Gives a three-letter month, a comma and the four-digit year, with month names in the default
	 * locale.
	 */
	private static String formatMonthYear(Date date){
		DateFormat dateFormat = new SimpleDateFormat("MMM, yyyy");
		return dateFormat.format(date);
	}
	
	/**
	 * MONTHLY gives "MMM, yyyy". Any other period picks a quarter from the zero-based month: 0-2
	 * give Q1, 3-5 give Q2, 6-8 give Q3, and 9-11 give Q4. A null period throws in the switch.
	 */
	public static String formatByPeriod(Date date, ChartPeriod period){
		String dateStr = "";
		switch (period) {
			case MONTHLY:
				dateStr = formatMonthYear(date);
				break;
			default:
				// getMonth reads the zero-based month in the default time zone.
				if (date.getMonth() < 3){
					dateStr = "Q1 " + new SimpleDateFormat("yyyy").format(date);
				} else if (date.getMonth() < 6){
					dateStr = "Q2 " + new SimpleDateFormat("yyyy").format(date);
				} else if (date.getMonth() < 9){
					dateStr = "Q3 " + new SimpleDateFormat("yyyy").format(date);
				} else {
					dateStr = "Q4 " + new SimpleDateFormat("yyyy").format(date);
				}
				break;
		}
		return dateStr;
	}
	
	/**
	 * The date-only pattern drops the time, so the result is midnight at the start of today in
	 * local time.
	 */
	public static Date parseTodayLong(){
		Date date = null;
		try {
			date = longDateFormat().parse(formatTodayLong());
		} catch (ParseException e) {
		}
		return date;
	}
	
	public static Date parseTodaySlash(){
		Date date = null;
		try {
			date = slashDateFormat().parse(formatTodaySlash());
		} catch (ParseException e) {
		}
		return date;
	}
	
	/**
	 * Parsing the seconds-level pattern drops the milliseconds of the current time.
	 */
	public static Date parseNowDateTime(){
		Date date = null;
		try {
			date = longDateTimeFormat().parse(formatNowDateTime());
		} catch (ParseException e) {
		}
		return date;
	}
	
	public static Date parseNowSlashDateTime(){
		Date date = null;
		try {
			date = slashDateTimeFormat().parse(formatNowSlashDateTime());
		} catch (ParseException e) {
		}
		return date;
	}
	
	/**
	 * These three throw ParseException for text whose start does not match the pattern; the long
	 * pattern expects month names of the default locale.
	 */
	public static Date parseLong(String dateText) throws ParseException{
		return longDateFormat().parse(dateText);
	}
	
	public static Date parseSlash(String dateText) throws ParseException{
		return slashDateFormat().parse(dateText);
	}
	
	public static Date parseSlashDateTime(String dateText) throws ParseException{
		return slashDateTimeFormat().parse(dateText);
	}
	
	public static DateFormat longDateTimeFormat(){
		return new SimpleDateFormat("MMM d, yyyy HH:mm:ss");
	}
	
	public static DateFormat slashDateTimeFormat(){
		// Day comes before month in both slash patterns.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	}
	
	public static DateFormat longDateFormat(){
		return new SimpleDateFormat("MMM d, yyyy");
	}
	
	public static DateFormat slashDateFormat(){
		return new SimpleDateFormat("dd/MM/yyyy");
	}
}
