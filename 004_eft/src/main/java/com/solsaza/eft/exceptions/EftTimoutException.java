/*
 * Unchecked EFT error for a reply that did not arrive in time, separate from connection failures.
 */
package com.solsaza.eft.exceptions;

public class EftTimoutException extends EftException{
	private static final long serialVersionUID = 6028623274524280457L;

	public EftTimoutException(String message) {
		super(message);
	}
	
	public EftTimoutException(String message, Throwable e) {
		super(message, e);
	}
	
}
