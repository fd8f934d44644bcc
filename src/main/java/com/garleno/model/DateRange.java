/*
 * Holds a start date, an end date and a billing cycle, and tests whether the range ended before a
 * given date or before today.
 */
package com.garleno.model;

import com.garleno.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {

	private Date start;
	private Date end;
	private BillingCycle cycle;

	public DateRange(Date start, Date end, BillingCycle cycle) {
		this.start = start;
		this.end = end;
		this.cycle = cycle;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public BillingCycle getCycle() {
		return cycle;
	}

	public boolean endsBefore(Date d) {
		// The comparison is strict, so an end equal to d does not count; a null end throws
		// NullPointerException.
		return getEnd().before(d);
	}

	public boolean isExpired() {
		// The check compares against DateUtils.parseTodayLong(), so a range ending exactly on that
		// value is not expired.
		return endsBefore(DateUtils.parseTodayLong());
	}

	@Override
	public String toString() {
		return getStart() + " " + getEnd() + " " + getCycle();
	}
}
