/*
 * Builds a fixed catalogue of message layouts. Each enum constant pairs a request or response kind
 * with an ordered list of FieldStructure entries, and getDescribe returns that list. Each entry
 * gives a field name, a FieldFormatType, two numbers, an empty string, a FieldType and two
 * trailing values. The trailing values are 0,0 for MANDATORY and NOTMANDATORY entries and nonzero
 * for MSGOPT entries. The lists are built once, when the enum class initialises, and each constant
 * keeps the one list passed to its constructor. Nothing here checks data against the entries; the
 * enum only stores and hands them out.
 */
package com.solsaza.ecr2eftweb.structures;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Declaration order fixes what values() returns and each constant's ordinal(), so inserting a
 * constant in the middle shifts the ordinals of all later ones. Most names end in _RESPONSE or
 * _REQUEST; HOLD_ON and WAIT_ON_HOST end in neither. valueOf needs the exact spelling, and some
 * pairs are spelled differently: SMART_PREAUTHORIZATION_RESPONSE against
 * SMART_PRE_AUTHORIZATION_REQUEST, and ONETAP_PREAUTHORIZATION_* against
 * ONETAP_PRE_AUTH_COMPLETION_*.
 */
public enum  DescribeStructure {

	/**
	 * Holds 45 entries in four blocks: 9 leading MANDATORY entries ending with msgOptions, then 15
	 * MSGOPT entries, then 14 MANDATORY entries from eftTerminalId to transactionType, then 7
	 * NOTMANDATORY entries (9+15+14+7=45). The MSGOPT entries sit in consecutive runs that share
	 * trailing values: tipAmount (3,1), three entries with (1,{1,2}), two with (1,1), four with
	 * (4,3) and five with (2,6). msgOptions comes before every MSGOPT entry. The final argument is
	 * passed either as a plain number or as an Integer array, so FieldStructure must accept both
	 * forms.
	 */
	SALE_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tipAmount", FieldFormatType.n, 10,10, "",FieldType.MSGOPT,3,1)//Depends on msgOptions
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
            )),

    /**
     * Holds the same first 41 entries as SALE_RESPONSE, in the same order and with the same
     * arguments. It stops after the entry that follows tlvData, so the four entries
     * uniquePaymentId, amountPayable, txnDateTime and uniquePaymentIdECR are absent (45-4=41).
     * Each constant builds its own FieldStructure objects with new, so the two lists share no
     * entry instance. A change to a field common to both, such as the numbers for amount, has to
     * be made in each constant separately.
     */
    SALE_TAX_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tipAmount", FieldFormatType.n, 10,10, "",FieldType.MSGOPT,3,1)//Depends on msgOptions
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
	
    /**
     * Holds 42 entries. It follows SALE_RESPONSE except that three MSGOPT entries are missing:
     * tipAmount with (3,1), and dccMarkupPercentage and dccExchangeDateOfRate with (1,1). That
     * leaves 12 MSGOPT entries: the (1,{1,2}) run of three, the (4,3) run of four and the (2,6)
     * run of five (45-3=42). msgOptions is still the ninth entry and still precedes every MSGOPT
     * entry. The list still ends with the same four NOTMANDATORY entries as SALE_RESPONSE.
     */
    REFUND_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
    
    /**
     * Holds 38 entries: REFUND_RESPONSE's first 38 without the four trailing NOTMANDATORY entries
     * (42-4=38). This mirrors how SALE_TAX_RESPONSE relates to SALE_RESPONSE. The list ends at the
     * entry after tlvData, and the MSGOPT block keeps 12 entries in the same three runs and order
     * as REFUND_RESPONSE.
     */
    REFUND_TAX_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
    
    /**
     * Holds 11 entries, with only four MANDATORY ones: responseCode, responseCodeMessage,
     * referenceNumber and eftTerminalId. It has no msgOptions entry and no MSGOPT entry, so all
     * trailing values are 0,0. token here uses FieldFormatType.an, while the sale and refund
     * layouts give token FieldFormatType.n; both use the numbers 1,60. The list ends with the same
     * four NOTMANDATORY entries that close SALE_RESPONSE.
     */
    VOID_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
        
    /**
     * Holds 7 entries: the first 7 of VOID_RESPONSE, ending at the entry after tlvData. It lacks
     * uniquePaymentId, amountPayable, txnDateTime and uniquePaymentIdECR (11-4=7). As in
     * VOID_RESPONSE, token is FieldFormatType.an, and no entry depends on msgOptions.
     */
    VOID_TAX_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
    
    /**
     * Holds 14 entries: 8 MANDATORY (responseCode through batchNumber, then eftTerminalId), then
     * token, tlvData and the four entries from uniquePaymentId to uniquePaymentIdECR. There is no
     * amount and no msgOptions entry, so every trailing pair is 0,0. Unlike VOID_RESPONSE, it has
     * nothing between tlvData and uniquePaymentId. token is FieldFormatType.an with 1,60.
     */
    FULL_VOID_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1, 23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
    
    /**
     * Holds 38 entries. There is no amount entry, so msgOptions is the eighth entry rather than
     * the ninth. It carries only two MSGOPT runs: bankId to numberOfPostdatedInstallments with
     * (4,3), and earned to bonusPoolBlock with (2,6), 9 in all. The tipAmount, foreign-currency
     * and dcc entries are absent. The last four entries are indented differently from the rest but
     * are ordinary list elements. token is FieldFormatType.an.
     */
    LOYALTY_VOID_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1, 23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 300, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 8 entries, seven MANDATORY and tlvData last. batchNetAmount and batchOriginalAmount
     * both use FieldFormatType.an with equal numbers 13,13, whereas amount in the sale layouts
     * uses 1,13. batchTotalCounter uses FieldFormatType.n with 4,4. There is no msgOptions, so
     * every trailing pair is 0,0.
     */
    RECONCILIATION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNetAmount", FieldFormatType.an, 13, 13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchOriginalAmount", FieldFormatType.an, 13,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchTotalCounter", FieldFormatType.n, 4,4, "",FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
	
    /**
     * Holds 10 entries: RECONCILIATION_RESPONSE's 8 plus two more MANDATORY entries.
     * reconciliationMode (FieldFormatType.n, 1,1) comes right after batchNumber, and batchTotals
     * (FieldFormatType.an, 5,1004) comes after batchTotalCounter. The numbers 5,1004 match those
     * of bonusPoolBlock and printData. eftTerminalId and the closing tlvData keep the same
     * relative order as in RECONCILIATION_RESPONSE.
     */
    FULL_RECONCILIATION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("reconciliationMode", FieldFormatType.n, 1, 1, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNetAmount", FieldFormatType.an, 13, 13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchOriginalAmount", FieldFormatType.an, 13,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchTotalCounter", FieldFormatType.n, 4,4, "",FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchTotals", FieldFormatType.an, 5,1004, "",FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 8 entries, all MANDATORY with 0,0. Unlike most responses, there is no
     * responseCodeMessage. merchantName and address reuse 1,40 from the sale layouts. postalCode
     * is FieldFormatType.n with 10,10, while town (24,24), vatRegNo (9,9) and mcc (4,4) use
     * FieldFormatType.an with equal numbers. eftTerminalId closes the list as the eighth entry.
     */
    MERCHANT_INFO_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("postalCode", FieldFormatType.n, 10, 10, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("town", FieldFormatType.an, 24, 24, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("vatRegNo", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mcc", FieldFormatType.an, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * Holds 39 entries. It matches SALE_TAX_RESPONSE except that tipAmount (3,1) is missing from
     * the MSGOPT block and the list ends at tlvData, without the entry that follows it there
     * (41-2=39). The MSGOPT block keeps 14 entries: (1,{1,2}) three, (1,1) two, (4,3) four and
     * (2,6) five. token uses FieldFormatType.n.
     */
    NORMAL_PREAUTHORIZATION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds the same 39 entries as NORMAL_PREAUTHORIZATION_RESPONSE, name for name and argument
     * for argument. It is built from separate FieldStructure instances, so an edit to one of the
     * two layouts has to be repeated in the other to keep them alike.
     */
    ONETAP_PREAUTHORIZATION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

	/**
	 * Holds 18 entries and has no referenceNumber, unlike the other preauthorization responses.
	 * That puts msgOptions eighth, after amount. The MSGOPT block has seven entries: three with
	 * (1,{1,2}), two with (1,1), then ecrReferenceNumber (FieldFormatType.n, 6,6) and
	 * eftReferenceNumber (FieldFormatType.n, 12,12) with (3,2). Apart from eftTerminalId there is
	 * no merchant or terminal block, and token is FieldFormatType.an.
	 */
	SMART_PREAUTHORIZATION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("ecrReferenceNumber", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,3,2) //Depends on msgOptions
			,new FieldStructure("eftReferenceNumber", FieldFormatType.n, 12,12, "",FieldType.MSGOPT,3,2) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 43 entries: the 39 of NORMAL_PREAUTHORIZATION_RESPONSE, in the same order, followed by
     * uniquePaymentId, amountPayable, txnDateTime and uniquePaymentIdECR (39+4=43). The MSGOPT
     * block is unchanged at 14 entries, and tlvData is the 39th entry.
     */
    PRE_AUTH_COMPLETION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds the same 43 entries as PRE_AUTH_COMPLETION_RESPONSE, with the same names, order and
     * arguments. Because each constant creates its own instances, the two layouts only stay equal
     * if each edit is made in both places.
     */
    ONETAP_PRE_AUTH_COMPLETION_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
    ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 3 entries: msgOptions first, then printingResult, then eftTerminalId. printingResult
     * is FieldFormatType.an with 2,2 and the only MSGOPT entry, with trailing values (1,3). The
     * same pair marks printData in PRINT_DATA_REQUEST. There is no responseCode entry in this
     * layout.
     */
    PRINT_DATA_RESPONSE(Arrays.asList(
			new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("printingResult", FieldFormatType.an, 2, 2, "",FieldType.MSGOPT,1,3)//Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * Holds 54 entries, the largest list here. roomNumber through invoiceNumberCumulative, nine
     * entries, are MANDATORY with 0,0, while the sale and refund request layouts mark the same
     * names MSGOPT with (2,2), (2,1) and (2,5). msgOptions is therefore 18th. It precedes 17
     * MSGOPT entries: tipAmount (3,1), ecrReferenceNumber and eftReferenceNumber (3,2), then the
     * foreign, dcc, bank and loyalty runs. The tally is 8+9+1+17+14+5=54. There is no tlvData
     * entry.
     */
    GET_TRANSACTION_DETAILS_RESPONSE(Arrays.asList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1,60, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardType", FieldFormatType.an, 1,16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("accountNumber", FieldFormatType.an, 1,23, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "",FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tipAmount", FieldFormatType.n, 10,10, "",FieldType.MSGOPT,3,1)//Depends on msgOptions
			,new FieldStructure("ecrReferenceNumber", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,3,2) //Depends on msgOptions
			,new FieldStructure("eftReferenceNumber", FieldFormatType.n, 12,12, "",FieldType.MSGOPT,3,2) //Depends on msgOptions
			,new FieldStructure("foreignAmount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("foreignCurrencyCode", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("exchangeRateIncludingMarkup", FieldFormatType.n, 9, 9, "", FieldType.MSGOPT,1,new Integer[]{1,2})//Depends on msgOptions
			,new FieldStructure("dccMarkupPercentage", FieldFormatType.n, 8, 8, "", FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("dccExchangeDateOfRate", FieldFormatType.n, 4,4, "",FieldType.MSGOPT,1,1) //Depends on msgOptions
			,new FieldStructure("bankId", FieldFormatType.n, 3, 3, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("acquirerName", FieldFormatType.an, 10, 10, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfInstallments", FieldFormatType.n, 2, 2, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("numberOfPostdatedInstallments", FieldFormatType.n, 4, 4, "", FieldType.MSGOPT,4,3)//Depends on msgOptions
			,new FieldStructure("earned", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("balance", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("discount", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("redemption", FieldFormatType.an, 1, 13, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("bonusPoolBlock", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,2,6) //Depends on msgOptions
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mid", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("sn", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("merchantName", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("address", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("city", FieldFormatType.an, 1, 40, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("phone", FieldFormatType.an, 1, 25, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("applicationName", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("cardExpiryDate", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("posTerminalVersion", FieldFormatType.an, 9, 9, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("paymentSpecs", FieldFormatType.an, 3, 3, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("aid", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("tc", FieldFormatType.an, 1, 16, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("transactionType", FieldFormatType.an, 20,20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Collections.singletonList gives an immutable one-element list, so set, add and remove all
     * throw UnsupportedOperationException. The Arrays.asList lists used elsewhere allow set and
     * reject only add and remove. The single entry, eftTerminalId, is FieldFormatType.an with
     * 12,12, matching eftTerminalId in the transaction responses.
     */
    HOLD_ON(Collections.singletonList(
			new FieldStructure("eftTerminalId", FieldFormatType.an, 12, 12, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * A one-entry immutable list holding timeout, which is FieldFormatType.n with 3,3 and the only
     * MANDATORY entry.
     */
    WAIT_ON_HOST(Collections.singletonList(
			new FieldStructure("timeout", FieldFormatType.n, 3,3, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * The one entry, applicationSupportList (FieldFormatType.n, 10,10), is NOTMANDATORY. That
     * makes this one of the layouts with no MANDATORY entry at all; MERCHANT_INFO_REQUEST is the
     * other.
     */
    CONNECTION_RESPONSE(Collections.singletonList(
			new FieldStructure("applicationSupportList", FieldFormatType.n, 10, 10, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 4 entries, and responseCode comes last, whereas the transaction responses put it
     * first. text uses 1,200, the same numbers as text in ECHO_REQUEST. eftTerminalId is
     * NOTMANDATORY here with 1,8, unlike the MANDATORY 12,12 entry of that name in other layouts.
     * appVersion takes 1,10.
     */
    ECHO_RESPONSE(Arrays.asList(
			new FieldStructure("text", FieldFormatType.an, 1,200, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("eftTerminalId", FieldFormatType.an, 1, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("appVersion", FieldFormatType.an, 1,10,"", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * Holds 11 entries, three of them MANDATORY: amount (1,13), ecrId (1,11) and resendStatus
     * (FieldFormatType.n, 2,2). The blank line inside the list has no effect on the elements.
     * responseCode and responseCodeMessage are NOTMANDATORY here, although they are MANDATORY in
     * the sale responses. txnDateTime keeps FieldFormatType.an with 14,14.
     */
    RESEND_ONE_RESPONSE(Arrays.asList(
			new FieldStructure("amount", FieldFormatType.an, 1, 13, "", FieldType.MANDATORY,0,0)//Mandatory

			,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.MANDATORY,0,0)//Mandatory
            ,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("authorizationCode", FieldFormatType.an, 6,6, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("resendStatus", FieldFormatType.n, 2,2, "", FieldType.MANDATORY,0,0)//Mandatory
            ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
    )),

    /**
     * Both entries are MANDATORY and use FieldFormatType.n. totalTxnsCount takes 1,6, and
     * resendStatus takes 2,2 as in the other resend responses.
     */
    RESEND_ALL_START_RESPONSE(Arrays.asList(
			new FieldStructure("totalTxnsCount", FieldFormatType.n, 1, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("resendStatus", FieldFormatType.n, 2,2, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * Holds the same 11 names in the same order as RESEND_ONE_RESPONSE. The only difference is
     * that amount is NOTMANDATORY here, so ecrId and resendStatus are the only MANDATORY entries.
     */
    RESEND_NEXT_RESPONSE(Arrays.asList(
			new FieldStructure("amount", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.MANDATORY,0,0)//Mandatory
            ,new FieldStructure("uniquePaymentId", FieldFormatType.an, 24, 24, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("responseCodeMessage", FieldFormatType.an, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("authorizationCode", FieldFormatType.an, 6,6, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("resendStatus", FieldFormatType.n, 2,2, "", FieldType.MANDATORY,0,0)//Mandatory
            ,new FieldStructure("txnDateTime", FieldFormatType.an, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniquePaymentIdECR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Two MANDATORY entries, ecrId and resendStatus, with the same arguments these names carry in
     * the other resend responses.
     */
    RESEND_ALL_FINISH_RESPONSE(Arrays.asList(
			new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("resendStatus", FieldFormatType.n, 2,2, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * A one-entry immutable list whose only entry is responseCode (2,2).
     */
    REG_RECEIPT_RESPONSE(Collections.singletonList(
			new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * Two MANDATORY entries: ecrId (1,11) followed by responseCode (2,2). This reverses the order
     * used in most responses, where responseCode comes first.
     */
    CONTROL_RESPONSE(Arrays.asList(
			new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("responseCode", FieldFormatType.an, 2, 2, "", FieldType.MANDATORY,0,0)//Mandatory
	)),

    /**
     * Holds 6 entries. uniqueTxnId, with equal numbers 32,32, opens this list as it opens most
     * transaction requests. batchNumber and reconciliationMode follow as MANDATORY, then
     * organizationCategory, tlvData and uniqueIntegratorId. RECONCILIATION_REQUEST is the same
     * list without reconciliationMode.
     */
    FULL_RECONCILIATION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("reconciliationMode", FieldFormatType.n, 1,1, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 26 entries: 3 MANDATORY (uniqueTxnId, amount with 1,13, referenceNumber) and 23
     * NOTMANDATORY. There is no msgOptions, so every trailing pair is 0,0. thirdPartyId, uid,
     * uniqueEntryNumber and posId take 1,900. dateTimeProviderSignature is FieldFormatType.n with
     * 14,14, and mac is 8,8. VOID_REQUEST has the same entries plus one more after tlvData, giving
     * 27.
     */
    FULL_VOID_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 8 entries; only uniqueTxnId and referenceNumber are MANDATORY. The six NOTMANDATORY
     * entries are token, organizationCategory, uniqueIntegratorId, ecrId, signature and ecrToken,
     * in that order. There is no msgOptions, so no entry depends on it.
     */
    GET_TRANSACTION_DETAILS_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 28 entries: VOID_REQUEST's 27 with a MANDATORY msgOptions inserted after
     * referenceNumber. It has a msgOptions entry but no MSGOPT entry, so every trailing pair here
     * is 0,0. amount keeps 1,13, and the optional run from pan to uniqueIntegratorId matches
     * VOID_REQUEST entry by entry.
     */
    LOYALTY_VOID_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
	
    /**
     * The only entry, uniqueIntegratorId (1,32), is NOTMANDATORY. Like CONNECTION_RESPONSE, this
     * layout therefore has no MANDATORY entry. It is an immutable singletonList.
     */
    MERCHANT_INFO_REQUEST(Collections.singletonList(
			new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 18 entries: 3 MANDATORY, 9 MSGOPT and 6 NOTMANDATORY. The MSGOPT entries form three
     * runs: roomNumber, checkinDate and checkoutDate with (2,2); agreementNumber and agreementDate
     * with (2,1); and cashierNumber, tillNumber, invoiceNumber and invoiceNumberCumulative with
     * (2,5). amount takes 1,13, whereas SALE_REQUEST uses 4,13. There is no organizationCategory
     * entry.
     */
    NORMAL_PREAUTHORIZATION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1)//Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1)//Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "",FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 37 entries: 5 MANDATORY (uniqueTxnId, referenceNumber, authorizationCode, amount with
     * 4,13, msgOptions), the same 9 MSGOPT entries as SALE_REQUEST, and 23 NOTMANDATORY entries.
     * The optional run equals SALE_REQUEST's 24 minus the entry after tlvData (5+9+23=37).
     */
    PRE_AUTH_COMPLETION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 4,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 3 entries. printData is the only MSGOPT entry, with (1,3) and 5,1004, the widest
     * numbers used here. msgOptions stays ahead of it, and uniqueIntegratorId is the last entry.
     */
    PRINT_DATA_REQUEST(Arrays.asList(
			new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("printData", FieldFormatType.an, 5, 1004, "", FieldType.MSGOPT,1,3)//Depends on msgOptions
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 5 entries: FULL_RECONCILIATION_REQUEST without reconciliationMode. uniqueTxnId and
     * batchNumber are MANDATORY; organizationCategory, tlvData and uniqueIntegratorId are not.
     */
    RECONCILIATION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("batchNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 36 entries identical in name, order and arguments to SALE_REQUEST, amount's 4,13
     * included. The tally is 3 MANDATORY, 9 MSGOPT in the (2,2), (2,1) and (2,5) runs, and 24
     * NOTMANDATORY entries.
     */
    REFUND_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 4,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 20 entries: REFUND_REQUEST's first 19, ending at the entry after tlvData, followed by
     * uniqueIntegratorId (3+9+7+1=20). thirdPartyId through ecrToken are absent.
     */
    REFUND_TAX_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 4,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 36 entries: uniqueTxnId, amount and msgOptions are MANDATORY, then 9 MSGOPT entries,
     * then 24 NOTMANDATORY entries from pan to uniqueIntegratorId (3+9+24=36). amount takes 4,13
     * here. Its entry comments carry an extra space, which has no effect on the list.
     */
    SALE_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 4,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "",FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY, 0,0)// Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY, 0,0)//  Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY, 0,0)//  Optional
	)),

    /**
     * Holds the same 20 entries as REFUND_TAX_REQUEST, name for name. It has the three MANDATORY
     * entries, the nine MSGOPT entries and eight NOTMANDATORY entries ending in
     * uniqueIntegratorId.
     */
    SALE_TAX_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY, 0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 4,13, "", FieldType.MANDATORY, 0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY, 0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 11 entries. The only MSGOPT entries are ecrReferenceNumber (FieldFormatType.n, 6,6)
     * and billerTid (FieldFormatType.an, 12,12), both with (3,2), the same pair
     * SMART_PREAUTHORIZATION_RESPONSE gives ecrReferenceNumber and eftReferenceNumber. amount
     * takes 1,13. None of the room, agreement or cashier entries appear.
     */
    SMART_PRE_AUTHORIZATION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("ecrReferenceNumber", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,3,2)//Depends on msgOptions
			,new FieldStructure("billerTid", FieldFormatType.an, 12, 12, "", FieldType.MSGOPT,3,2)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 27 entries: 3 MANDATORY (uniqueTxnId, amount with 1,13, referenceNumber) and 24
     * NOTMANDATORY. There is no msgOptions, so every trailing pair is 0,0. It is FULL_VOID_REQUEST
     * with one extra entry after tlvData, and LOYALTY_VOID_REQUEST is this list with msgOptions
     * added.
     */
    VOID_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 11 entries: VOID_REQUEST's first 10, ending at the entry after tlvData, followed by
     * uniqueIntegratorId. thirdPartyId through ecrToken are not part of this layout.
     */
    VOID_TAX_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("go4moreProducts", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds the same 18 entries as NORMAL_PREAUTHORIZATION_REQUEST. That includes amount with 1,13
     * and the nine MSGOPT entries in the (2,2), (2,1) and (2,5) runs. Each of the two constants
     * builds separate instances.
     */
    ONETAP_PREAUTHORIZATION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 1,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds the same 37 entries as PRE_AUTH_COMPLETION_REQUEST, in the same order with the same
     * arguments. Only the final entry is indented differently, which does not affect the list.
     */
    ONETAP_PRE_AUTH_COMPLETION_REQUEST(Arrays.asList(
			new FieldStructure("uniqueTxnId", FieldFormatType.an,32, 32, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("referenceNumber", FieldFormatType.n, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("authorizationCode", FieldFormatType.an, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("amount", FieldFormatType.an, 4,13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("msgOptions", FieldFormatType.n, 4, 4, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("roomNumber", FieldFormatType.n, 4,4, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkinDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,2)//Depends on msgOptions
			,new FieldStructure("checkoutDate", FieldFormatType.n, 6,6, "",FieldType.MSGOPT,2,2) //Depends on msgOptions
			,new FieldStructure("agreementNumber", FieldFormatType.n, 8,8, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("agreementDate", FieldFormatType.n, 6,6, "", FieldType.MSGOPT,2,1) //Depends on msgOptions
			,new FieldStructure("cashierNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5) //Depends on msgOptions
			,new FieldStructure("tillNumber", FieldFormatType.an, 4,4, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumber", FieldFormatType.an, 6,6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("invoiceNumberCumulative", FieldFormatType.an, 6, 6, "", FieldType.MSGOPT,2,5)//Depends on msgOptions
			,new FieldStructure("pan", FieldFormatType.n, 1, 19, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("expirationDate", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("cvv2", FieldFormatType.n, 3, 3, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("token", FieldFormatType.n, 1, 60, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("organizationCategory", FieldFormatType.n, 4, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("tlvData", FieldFormatType.an, 1, 1000, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("thirdPartyId", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("taxFree", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("airlineVessel", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 4 entries; only text (1,200) is MANDATORY. echoInit is FieldFormatType.n with 1,1.
     * ecrId and uniqueIntegratorId are optional, as in most requests.
     */
    ECHO_REQUEST(Arrays.asList(
			new FieldStructure("text", FieldFormatType.an, 1,200, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("echoInit", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 5 entries, with amount (1,13) and originalSessionID (6,6) MANDATORY. ecrId is
     * NOTMANDATORY here, while it is MANDATORY in RESEND_ONE_RESPONSE. mac keeps 8,8 as in the
     * transaction requests.
     */
    RESEND_ONE_REQUEST(Arrays.asList(
			new FieldStructure("amount", FieldFormatType.an, 1, 13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("originalSessionID", FieldFormatType.an, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 4 entries; only dateTimeRA is MANDATORY, as FieldFormatType.n with 14,14. ecrId, mac
     * and uniqueIntegratorId are optional.
     */
    RESEND_ALL_START_REQUEST(Arrays.asList(
			new FieldStructure("dateTimeRA", FieldFormatType.n, 14, 14, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 4 entries, with resendSessionId (6,6) MANDATORY and third. The list is identical, name
     * for name, to RESEND_ALL_FINISH_REQUEST.
     */
    RESEND_NEXT_REQUEST(Arrays.asList(
			new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("resendSessionId", FieldFormatType.an, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Same four entries, order and arguments as RESEND_NEXT_REQUEST, with resendSessionId the only
     * MANDATORY entry.
     */
    RESEND_ALL_FINISH_REQUEST(Arrays.asList(
			new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("resendSessionId", FieldFormatType.an, 6,6, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),

    /**
     * Holds 20 entries, 4 MANDATORY and 16 NOTMANDATORY, and the two kinds interleave: operatorNum
     * (1,8) sits between ecrId and rcptNum (1,50). txnDateTime is FieldFormatType.n here but
     * FieldFormatType.an in the responses, both with 14,14. amount takes 4,13.
     */
    REG_RECEIPT_REQUEST(Arrays.asList(
			new FieldStructure("amount", FieldFormatType.an, 4, 13, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("txnDateTime", FieldFormatType.n, 14, 14, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("operatorNum", FieldFormatType.an, 1, 8,"", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("rcptNum", FieldFormatType.an, 1, 50, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("customDataRR", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("mac", FieldFormatType.an, 8, 8, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("ecrToken", FieldFormatType.an, 1, 999, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("foodService", FieldFormatType.n, 1, 1, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uid", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("dateTimeProviderSignature", FieldFormatType.n, 14, 14, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("amountPayable", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("netValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("vatValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("totalValue", FieldFormatType.an, 1, 13, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("posId", FieldFormatType.an, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("providersId", FieldFormatType.an, 1, 4, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("signature", FieldFormatType.an, 1, 256, "", FieldType.NOTMANDATORY,0,0)//Optional
			,new FieldStructure("uniqueEntryNumber", FieldFormatType.n, 1, 900, "", FieldType.NOTMANDATORY,0,0)//Optional
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
    
    /**
     * Holds 4 entries: ecrId, commandName (1,20) and parameterValue (1,50) are MANDATORY, followed
     * by an optional uniqueIntegratorId.
     */
    CONTROL_REQUEST(Arrays.asList(
			new FieldStructure("ecrId", FieldFormatType.an, 1, 11, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("commandName", FieldFormatType.an, 1, 20, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("parameterValue", FieldFormatType.an, 1, 50, "", FieldType.MANDATORY,0,0)//Mandatory
            ,new FieldStructure("uniqueIntegratorId", FieldFormatType.an, 1, 32, "", FieldType.NOTMANDATORY,0,0)//Optional
	)),
	
    /**
     * The semicolon after this constant ends the constant list. A new constant must go before it,
     * and the preceding constant's closing parenthesis needs a comma. Both entries are MANDATORY:
     * softwareVersion (FieldFormatType.an, 1,12) and protocolVersion (FieldFormatType.n, 6,6). No
     * uniqueIntegratorId is listed.
     */
    VERSION_INFO_REQUEST(Arrays.asList(
			new FieldStructure("softwareVersion", FieldFormatType.an, 1, 12, "", FieldType.MANDATORY,0,0)//Mandatory
			,new FieldStructure("protocolVersion", FieldFormatType.n, 6, 6, "", FieldType.MANDATORY,0,0)//Mandatory
	));	

	/**
	 * The field has package access and is not final. The constructor is the only place in this
	 * enum that assigns it, so each constant keeps the list it was declared with.
	 */
	List<FieldStructure> listfs;
	
	/**
	 * Enum constructors are implicitly private, and this one runs once per constant while the enum
	 * class initialises. Every argument comes from Arrays.asList or Collections.singletonList, so
	 * no constant holds a null list.
	 */
	private DescribeStructure(List<FieldStructure> listfs){
		// The reference is stored without a copy. The list keeps the fixed size of Arrays.asList
		// or the immutability of singletonList.
		this.listfs = listfs;
	}
	
	/**
	 * Returns the stored list itself, so every caller on one constant gets the same object. add or
	 * remove on it throws UnsupportedOperationException. set succeeds on Arrays.asList lists and
	 * would change the layout for every later caller, while set on the singletonList constants
	 * throws.
	 */
	public List<FieldStructure> getDescribe(){
		return listfs;
	}
}
