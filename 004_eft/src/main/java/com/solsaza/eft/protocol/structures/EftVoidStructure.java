/*
 * Builds a type 200 void request that points at an earlier transaction by reference number and
 * amount. Its message code is the original transaction's first code digit followed by 2. Chained
 * setters add card, token, organization, TLV and product data, and no options field is set.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftVoidStructure extends EftStructure {

    public EftVoidStructure(String sid, String uid, String referenceNumber, String amount, String firstDigitMsgCodeOriginalTransaction)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "200");//AN3
        // Plain string concatenation: a first digit of 0 gives code 02 and 1 gives 12, while a
        // longer or null argument yields a longer code such as null2.
        fieldsData.put(EftField.MSG_CODE, firstDigitMsgCodeOriginalTransaction + "2");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        fieldsData.put(EftField.REFERENCE_NUMBER, referenceNumber);//AN12
        fieldsData.put(EftField.AMOUNT, amount);//N13
    }

    public EftVoidStructure setPan(String pan) {
        fieldsData.put(EftField.PAN, pan);//N19
        return this;
    }

    public EftVoidStructure setExpDate(String expirationDate) {
        fieldsData.put(EftField.EXPIRATION_DATE, expirationDate);//MM/YY
        return this;
    }

    public EftVoidStructure setCvv2(String cvv2) {
        fieldsData.put(EftField.CVV2, cvv2);//N4
        return this;
    }

    public EftVoidStructure setToken(String token) {
        fieldsData.put(EftField.TOKEN, token);//N58
        return this;
    }

    public EftVoidStructure setOrganizationCategory(String organizationCategory) {
        fieldsData.put(EftField.ORGANIZATION_CATEGORY, organizationCategory);//N4 | AN3 | N2
        return this;
    }

    public EftVoidStructure setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }

    /**
     * Kept separately from TLV_DATA.
     */
    public EftVoidStructure setGo4moreSpecialEarnRateProducts(String tlvData) {
        fieldsData.put(EftField.GO4MORE_SPECIAL_EARN_RATE_PRODUCTS, tlvData);//NAN..199
        return this;
    }
}
