/*
 * Unchecked exception that hands only its message to RuntimeException.
 */
package com.solsaza.ecr2eftweb.exceptions;

public class ParseResponseException extends RuntimeException {
	

	private static final long serialVersionUID = 1L;
	
	public ParseResponseException(String msg, String response) {
		super(msg);
	}
	
}
