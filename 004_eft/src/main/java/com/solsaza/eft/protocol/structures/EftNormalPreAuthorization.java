/*
 * Builds a type 100, code 00 pre-authorization request from session ID, transaction ID and amount,
 * with message options starting at 0000. Fluent setters add card, token and TLV data. The hotel,
 * cashier and car-rental setters also store their fields through EftStructure helpers, and those
 * helpers rewrite one digit of the options string.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftNormalPreAuthorization extends EftStructure {
    public EftNormalPreAuthorization(String sid, String uid, String amount)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "100");//AN3
        fieldsData.put(EftField.MSG_CODE, "00");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        fieldsData.put(EftField.AMOUNT, amount);//AN2-10
        // Options start at 0000 so the conditional setters have four digits to overwrite in place.
        fieldsData.put(EftField.MSG_OPTIONS, "0000");//N4
    }

    /**
     * Hotel, cashier and car rental all write the second options digit, so the last one called
     * wins: hotel then car rental gives 0100.
     */
    public EftNormalPreAuthorization setHotel(String room, String dateCheckIn, String dateCheckOut){
        setHotelConditional(room, dateCheckIn, dateCheckOut);
        return this;
    }

    public EftNormalPreAuthorization setCashier(String cashier, String till, String invoice, String invoiceCumulative){
        setCashierConditional(cashier, till, invoice, invoiceCumulative);
        return this;
    }

    public EftNormalPreAuthorization setCarRental(String agreementNumber, String agreementDate) {
        setCarRentalConditional(agreementNumber, agreementDate);
        return this;
    }

    public EftNormalPreAuthorization setPan(String pan) {
        fieldsData.put(EftField.PAN, pan);//N19
        return this;
    }

    public EftNormalPreAuthorization setExpDate(String expirationDate) {
        fieldsData.put(EftField.EXPIRATION_DATE, expirationDate);//MM/YY
        return this;
    }

    public EftNormalPreAuthorization setCvv2(String cvv2) {
        fieldsData.put(EftField.CVV2, cvv2);//N4
        return this;
    }

    public EftNormalPreAuthorization setToken(String token) {
        fieldsData.put(EftField.TOKEN, token);//N58
        return this;
    }

    public EftNormalPreAuthorization setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }
}
