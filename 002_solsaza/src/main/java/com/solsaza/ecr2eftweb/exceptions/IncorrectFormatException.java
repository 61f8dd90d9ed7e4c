/*
 * Checked exception for bad input, which can also collect several numbered messages in a builder.
 */
package com.solsaza.ecr2eftweb.exceptions;

public class IncorrectFormatException extends Exception {
	

	private static final long serialVersionUID = 1L;
	
	StringBuilder currentMessage = new StringBuilder();
	public IncorrectFormatException() {
		super();
	}
	
	public IncorrectFormatException(String msg) {
		super(msg);
	}
	
	int numberMsg = 1;
	public void appendMessage(String msg) {
		// Numbering starts at 1, so the first call appends "1. msg" followed by a newline, and the
		// second call appends "2. ...".
		currentMessage.append(numberMsg++).append(". ").append(msg).append("\n");
	}
	
	
}
