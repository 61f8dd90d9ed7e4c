/*
 * Builds a type 100, code 80 request that completes an earlier pre-authorization, identified by
 * its reference number and authorization code, for a given amount. Options start at 0000. Each
 * optional setter stores one field and returns this for chaining. The hotel, cashier and
 * car-rental setters go through EftStructure and also set the second options digit.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftPreAuthCompleationStructure extends EftStructure {
    public EftPreAuthCompleationStructure(String sid, String uid, String referenceNumber, String authorizationCode, String amount)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "100");//AN3
        fieldsData.put(EftField.MSG_CODE, "80");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        fieldsData.put(EftField.REFERENCE_NUMBER, referenceNumber);//AN12
        fieldsData.put(EftField.AUTHORIZATION_CODE, authorizationCode);//AN6 (to determine)
        fieldsData.put(EftField.AMOUNT, amount);//N13
        // Without this default the first conditional setter would still start from 0000, but a
        // request built with no conditional setter would carry no options field at all.
        fieldsData.put(EftField.MSG_OPTIONS, "0000");//N4
    }

    public EftPreAuthCompleationStructure setHotel(String room, String dateCheckIn, String dateCheckOut) {
        setHotelConditional(room, dateCheckIn, dateCheckOut);
        return this;
    }

    /**
     * Cashier writes 5 into the second options digit, replacing any hotel 2 or car-rental 1 set
     * before it; for example, hotel then cashier gives 0500.
     */
    public EftPreAuthCompleationStructure setCashier(String cashier, String till, String invoice, String invoiceCumulative) {
        setCashierConditional(cashier, till, invoice, invoiceCumulative);
        return this;
    }

    public EftPreAuthCompleationStructure setCarRental(String agreementNumber, String agreementDate) {
        setCarRentalConditional(agreementNumber, agreementDate);
        return this;
    }

    public EftPreAuthCompleationStructure setPan(String pan) {
        fieldsData.put(EftField.PAN, pan);//N19
        return this;
    }

    public EftPreAuthCompleationStructure setExpDate(String expirationDate) {
        fieldsData.put(EftField.EXPIRATION_DATE, expirationDate);//MM/YY
        return this;
    }

    public EftPreAuthCompleationStructure setCvv2(String cvv2) {
        fieldsData.put(EftField.CVV2, cvv2);//N4
        return this;
    }

    public EftPreAuthCompleationStructure setToken(String token) {
        fieldsData.put(EftField.TOKEN, token);//N58
        return this;
    }

    public EftPreAuthCompleationStructure setOrganizationCategory(String organizationCategory) {
        fieldsData.put(EftField.ORGANIZATION_CATEGORY, organizationCategory);//N4 | AN3 | N2
        return this;
    }

    public EftPreAuthCompleationStructure setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }
}
