/*
 * Two-valued result of a request, kept in a Summary's outcome field.
 */
package com.garleno.model;

public enum OutcomeStatus {
	SUCCESS, ERROR
}
