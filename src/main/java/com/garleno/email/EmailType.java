package com.garleno.email;

/**
 * Kind of email the server sends; passed to it by name.
 */
public enum EmailType {
	REGISTRATION, PASSWORDCHANGE, EMAILPASSWORD, EMAILRECORD, DSRREPORT
}
