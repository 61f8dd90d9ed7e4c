/*
 * Public holder for basket key-value data and an error text.
 */
package com.solsaza.ecr2eftweb.structures;

import java.util.HashMap;
import java.util.Map;

public class BasketHttpResponse {
	public Map<String,String> basketData;
	public String error;
	
	public BasketHttpResponse() {
		basketData = new HashMap<String,String>();
		// This is the four-letter string "null", not a null reference.
		error = "null";
	}
	
}
