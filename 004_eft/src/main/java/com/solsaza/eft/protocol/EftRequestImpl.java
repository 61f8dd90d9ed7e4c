/*
 * Mutable holder for a request string; getRequestString returns null until setRequest has been
 * called.
 */
package com.solsaza.eft.protocol;

public class EftRequestImpl implements EftRequest{
	private String request; 
	
	@Override
	public String getRequestString() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}
}
