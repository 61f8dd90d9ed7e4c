package com.solsaza.ecr2eftweb.structures;

/**
 * Names the five basket operations, from adding a barcode to voiding.
 */
public enum TransactionTypeBasket {
	AddBarcode,
	ClearBasket,
	EditRecord,
	RemoveBarcode,
	VoidBasket;
	
	private TransactionTypeBasket() {
	}
}
