/*
 * Root unchecked EFT error, so callers can catch connection and timeout failures together without
 * throws clauses.
 */
package com.solsaza.eft.exceptions;

public class EftException extends RuntimeException{
	private static final long serialVersionUID = -4600053160202379965L;

	public EftException(String message) {
		super(message);
	}
	
	public EftException(String message, Throwable e) {
		super(message, e);
	}

}
