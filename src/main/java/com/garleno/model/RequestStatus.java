/*
 * Enumerates the statuses a request can be given, including a licence-expiry case.
 */
package com.garleno.model;

public enum RequestStatus {
	SUCCESS, INPUT, INVLIDCREDENTIALS, ERROR, LICENSEEXPIRED

}
