/*
 * Builds a type 200 refund request, code 20 by default, from session ID, transaction ID and
 * amount, with options starting at 0000. Chained setters add card, token, TLV and product data.
 * The hotel, cashier and car-rental setters also rewrite the second options digit through
 * EftStructure, and setTaxCard switches the message code between 20 and 30.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftRefundStructure extends EftStructure {
    public EftRefundStructure(String sid, String uid, String amount)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "200");//AN3
        fieldsData.put(EftField.MSG_CODE, "20");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        fieldsData.put(EftField.AMOUNT, amount);//AN2-10
        fieldsData.put(EftField.MSG_OPTIONS, "0000");//N4
    }

    /**
     * Calling this again replaces the three hotel fields and sets the second options digit to 2
     * again.
     */
    public EftRefundStructure setHotel(String room, String dateCheckIn, String dateCheckOut){
        setHotelConditional(room, dateCheckIn, dateCheckOut);
        return this;
    }

    public EftRefundStructure setCashier(String cashier, String till, String invoice, String invoiceCumulative){
        setCashierConditional(cashier, till, invoice, invoiceCumulative);
        return this;
    }

    public EftRefundStructure setCarRental(String agreementNumber, String agreementDate) {
        setCarRentalConditional(agreementNumber, agreementDate);
        return this;
    }

    public EftRefundStructure setPan(String pan) {
        fieldsData.put(EftField.PAN, pan);//N19
        return this;
    }

    public EftRefundStructure setExpDate(String expirationDate) {
        fieldsData.put(EftField.EXPIRATION_DATE, expirationDate);//MM/YY
        return this;
    }

    public EftRefundStructure setCvv2(String cvv2) {
        fieldsData.put(EftField.CVV2, cvv2);//N4
        return this;
    }

    public EftRefundStructure setToken(String token) {
        fieldsData.put(EftField.TOKEN, token);//N58
        return this;
    }

    public EftRefundStructure setOrganizationCategory(String organizationCategory) {
        fieldsData.put(EftField.ORGANIZATION_CATEGORY, organizationCategory);//N4 | AN3 | N2
        return this;
    }

    public EftRefundStructure setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }

    /**
     * Overwrites the message code either way, so false undoes an earlier true call; a null
     * argument throws NullPointerException when the Boolean is unboxed.
     */
    public EftRefundStructure setTaxCard(Boolean isTaxCard){
        if(isTaxCard){
            fieldsData.put(EftField.MSG_CODE, "30");//AN2
        } else {
            fieldsData.put(EftField.MSG_CODE, "20");//AN2
        }
        return this;
    }

    /**
     * Stored under its own field, separate from TLV_DATA, so both can be set on one request.
     */
    public EftRefundStructure setGo4moreSpecialEarnRateProducts(String tlvData) {
        fieldsData.put(EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS, tlvData);//NAN..199
        return this;
    }
}
