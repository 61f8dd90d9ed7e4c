/*
 * Pairs two string maps, service data and transaction data, with accessors for each.
 */
package com.solsaza.ecr2eftweb.structures;

import java.util.Map;

public class RequestStructure {

	private Map<String, String> serviceData;
	private Map<String, String> transactionData;

	public Map<String, String> getServiceData() {
		return serviceData;
	}

	/**
	 * This is the only way to set serviceData; no setter is named after that field.
	 */
	public void setEndpoint(Map<String, String> endpoint) {
		this.serviceData = endpoint;
	}

	public Map<String, String> getTransactionData() {
		return transactionData;
	}

	public void setTransactionData(Map<String, String> data) {
		this.transactionData = data;
	}

}
