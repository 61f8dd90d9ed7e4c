/*
 * Unchecked EFT error for failed, closed or broken connections, optionally wrapping the underlying
 * cause.
 */
package com.solsaza.eft.exceptions;

public class EftConnectionException extends EftException{
	private static final long serialVersionUID = 8491400638248386867L;

	public EftConnectionException(String message) {
		super(message);
	}
	
	public EftConnectionException(String message, Throwable e) {
		super(message, e);
	}
	
}
