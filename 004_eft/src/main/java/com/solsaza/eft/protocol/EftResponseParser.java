/*
 * Turns received response text into an EftResponse keyed by EftField.
 */
package com.solsaza.eft.protocol;

public interface EftResponseParser {
	
	EftResponse parse(String data);
}
