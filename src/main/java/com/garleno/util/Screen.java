/*
 * Fixed set of app screens, listed as enum constants.
 */
package com.garleno.util;

public enum Screen {
	LOGIN, REGISTER, FORGOTPASSWORD, SALEENTRY, SALESENTRIES, CHANGEPASSWORD, EMAILPASSWORD, ONLINESYNC;
}
