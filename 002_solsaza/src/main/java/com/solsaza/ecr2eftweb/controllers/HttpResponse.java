/*
 * JSON reply of the fleet and taxi endpoints: transactionData holds the decoded reply fields, and
 * error holds a message that defaults to the text null.
 */
package com.solsaza.ecr2eftweb.controllers;

import com.solsaza.ecr2eftweb.fleet.TagBuffer;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
	public Map<String, String> transactionData = new HashMap<String, String>();
	public String error = "null";
	
	public HttpResponse() {
		setTransactionData(null);
	}
	
	public HttpResponse(Map<String, String> fields) {
		setTransactionData(fields);
	}
	
	public HttpResponse(TagBuffer tb) {
		if (tb != null) {
			setTransactionData(tb.getBuffer());
		} else {
			setTransactionData(null);
		}
	}
	
	/**
	 * Merges a non-empty map into the existing one, while null or empty clears it; a null
	 * TagBuffer therefore yields an empty map.
	 */
	public void setTransactionData(Map<String, String> fields) {
		if (fields != null && !fields.isEmpty()) {
			transactionData.putAll(fields);
		} else {
			transactionData.clear();
		}
	}

	public Map<String, String> getTransactionData() {
		return transactionData;
	}
	
	public String getError() {
		return error;
	}
}
