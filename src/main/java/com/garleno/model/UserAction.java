/*
 * Kind of action a Summary records as having been performed.
 */
package com.garleno.model;

public enum UserAction {
	REGISTER, LOGIN, PASSWORD, SALEENTRY, EMAIL, INSERT, EDIT, DELETE, BACKUP, SYNC, LICENCE
}
