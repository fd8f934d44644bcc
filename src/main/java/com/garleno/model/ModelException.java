package com.garleno.model;

/**
 * Exception thrown in the model tier of the application
 */
public class ModelException extends Exception {

	/**
	 * Checked exception: callers must catch it or declare it thrown.
	 */
	public ModelException() {
	}

	public ModelException(String message) {
		super(message);
	}
	
}
