/*
 * Checked exception for app errors, with or without a message.
 */
package com.garleno.error;

public class DSRException extends Exception {

	public DSRException() {
		super();
	}
	
   public DSRException(String textMessage) {
      super(textMessage);
   }

}
