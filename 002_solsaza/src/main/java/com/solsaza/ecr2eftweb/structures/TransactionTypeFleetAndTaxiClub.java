package com.solsaza.ecr2eftweb.structures;

/**
 * Names the sixteen fleet and taxi operations: card read, price changes, reconciliation, and the
 * start, middle and end steps of sales and voids.
 */
public enum TransactionTypeFleetAndTaxiClub {
	Execute,
	PriceChange,
	PriceChangeTaxi,
	ReadCard,
	ReconciliationFleet,
	ReconciliationTaxi,
	SaleFleetEnd,
	SaleFleetMiddle,
	SaleFleetStart,
	SaleTaxiEnd,
	SaleTaxiMiddle,
	SaleTaxiStart,
	VoidFleet,
	VoidFleetEnd,
	VoidTaxi,
	VoidTaxiEnd;
	
	private TransactionTypeFleetAndTaxiClub() {		
	}
}
