/*
 * Login state kept in a Summary's status field.
 */
package com.garleno.model;

public enum SessionState {
	LOGGEDIN, LOGGEDOUT, LICENCEEXPIRED
}
