/*
 * Checked exception raised when the terminal gives no answer in time, carrying only a message.
 */
package com.solsaza.ecr2eftweb.exceptions;

public class TimeOutException extends Exception {
	

	private static final long serialVersionUID = 1L;
	
	public TimeOutException(String msg) {
		super(msg);
	}
	
}
