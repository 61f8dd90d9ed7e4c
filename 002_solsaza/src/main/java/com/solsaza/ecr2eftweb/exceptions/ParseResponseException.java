package com.solsaza.ecr2eftweb.exceptions;

public class ParseResponseException extends RuntimeException {
	

	private static final long serialVersionUID = 1L;
	
	private final String response;
	
	public ParseResponseException(String msg, String response) {
		super(msg);
		this.response = response;
	}
	
	public String getResponse() {
		return response;
	}
	
}
