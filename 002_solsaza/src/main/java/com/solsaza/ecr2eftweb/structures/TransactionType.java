/*
 * Names the 28 transaction operations, covering sales, voids, refunds, pre-authorizations,
 * reconciliation, echo, resend steps and cancel.
 */
package com.solsaza.ecr2eftweb.structures;

public enum TransactionType {

	FullReconciliation, 
	FullVoid, 
	LoyaltySale, 
	LoyaltyVoid, 
	MerchantInfo, 
	NormalPreAuth, 
	PreAuthCompletion, 
	PrintData, 
	Reconciliation, 
	Refund, 
	Sale, 
	SmartPreAuth, 
	TaxRefund, 
	TaxSale, 
	TaxVoid, 
	TransactionDetails, 
	VoidTrxn, 
	OneTapPreauth, 
	OneTapAuthCompletion, 
	Echo,
	RegReceipt,
	LoyaltyRefund, 
	Control,
	ResendOne,
	StartResendAll,
	ResendNext,
	FinishResendAll,
	Cancel;

	private TransactionType() {
	}
	
}
