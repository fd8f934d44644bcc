package com.garleno.model;

/**
 * Types of billing cycle
 * Also includes special cases for initial periods when service is free
 */
public enum BillingCycle {

	/**
	 * Reordering these constants changes their ordinal() values and compareTo results.
	 */
	MONTHLY, YEARLY, QUARTERFREE, TRIALFREE
}
