/*
 * Builds a type 200 sale request, code 00 by default, from session ID, transaction ID and amount,
 * with options starting at 0000. Chained setters add card, token, organization and TLV data. The
 * hotel, cashier and car-rental setters also rewrite the second options digit through
 * EftStructure, and setTaxCard toggles the code between 00 and 10.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftSaleStructure extends EftStructure {
    public EftSaleStructure(String sid, String uid, String amount)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "200");//AN3
        fieldsData.put(EftField.MSG_CODE, "00");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        fieldsData.put(EftField.AMOUNT, amount);//AN2-10
        fieldsData.put(EftField.MSG_OPTIONS, "0000");//N4
    }

    public EftSaleStructure setHotel(String room, String dateCheckIn, String dateCheckOut){
        setHotelConditional(room, dateCheckIn, dateCheckOut);
        return this;
    }

    public EftSaleStructure setCashier(String cashier, String till, String invoice, String invoiceCumulative){
        setCashierConditional(cashier, till, invoice, invoiceCumulative);
        return this;
    }

    /**
     * Car rental writes 1 into the second options digit: on a fresh request the options go from
     * 0000 to 0100, and a later hotel call on the same request turns them into 0200.
     */
    public EftSaleStructure setCarRental(String agreementNumber, String agreementDate) {
        setCarRentalConditional(agreementNumber, agreementDate);
        return this;
    }

    public EftSaleStructure setPan(String pan) {
        fieldsData.put(EftField.PAN, pan);//N19
        return this;
    }

    public EftSaleStructure setExpDate(String expirationDate) {
        fieldsData.put(EftField.EXPIRATION_DATE, expirationDate);//MM/YY
        return this;
    }

    public EftSaleStructure setCvv2(String cvv2) {
        fieldsData.put(EftField.CVV2, cvv2);//N4
        return this;
    }

    public EftSaleStructure setToken(String token) {
        fieldsData.put(EftField.TOKEN, token);//N58
        return this;
    }

    public EftSaleStructure setOrganizationCategory(String organizationCategory) {
        fieldsData.put(EftField.ORGANIZATION_CATEGORY, organizationCategory);//N4 | AN3 | N2
        return this;
    }

    public EftSaleStructure setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }

    /**
     * Sets the code both ways, so false restores 00 after an earlier true; a null Boolean throws
     * NullPointerException on unboxing.
     */
    public EftSaleStructure setTaxCard(Boolean isTaxCard){
        if(isTaxCard){
            fieldsData.put(EftField.MSG_CODE, "10");//AN2
        } else {
            fieldsData.put(EftField.MSG_CODE, "00");//AN2
        }
        return this;
    }

    /**
     * Kept in a field apart from TLV_DATA, so both can travel together.
     */
    public EftSaleStructure setGo4moreSpecialEarnRateProducts(String tlvData) {
        fieldsData.put(EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS, tlvData);//NAN..199
        return this;
    }
}
