/*
 * Exposes a built request as its complete string to be sent.
 */
package com.solsaza.eft.protocol;

public interface EftRequest {
	
	String getRequestString();
}
