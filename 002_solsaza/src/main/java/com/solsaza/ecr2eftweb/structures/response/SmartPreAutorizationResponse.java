/*
 * Holds a smart pre-authorization response of twenty caller-supplied values plus msgType 110. The
 * values cover card and authorization data, amounts, currency-conversion details, references,
 * token and TLV data. The list constructor forwards elements by position to the twenty-argument
 * constructor, which appends the SMART_PREAUTHORIZATION_RESPONSE layout and stores each value
 * under a string key. Each getter returns the value stored under its key, and several keys differ
 * from their parameter names.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class SmartPreAutorizationResponse extends Ecr2EftStructure {

    /**
     * Twenty elements are required (indices 0 to 19), ordered as the named constructor's
     * parameters. For example, element 9 is the message options, element 10 the foreign amount,
     * element 14 the date of rate and element 19 the TLV data. A shorter list makes get throw
     * IndexOutOfBoundsException.
     */
    public SmartPreAutorizationResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3),
            fields.get(4), fields.get(5), fields.get(6), fields.get(7), fields.get(8),
            fields.get(9), fields.get(10), fields.get(11), fields.get(12), fields.get(13),
            fields.get(14), fields.get(15), fields.get(16), fields.get(17), fields.get(18),
            fields.get(19));
    }

    public SmartPreAutorizationResponse(String sessionId, String msgCode, String responseCode, String responseCodeMessage,
                                        String cardType, String accountNumber, String authorizationCode,
                                        String batchNumber, String amount, String msgOpt, String foreignAmount, String foreignCurrencyCode, String exchangeRateIncludingMarkup,
                                    String dccMarkupPercentage, String dccExcangeDataOfRate, String ecrReferenceNumber, String eftReferenceNumber,
                                        String eftTerminalID, String token, String tLVData) {

        describeStructure.addAll(DescribeStructure.SMART_PREAUTHORIZATION_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // 110 is the only message type here that is used by just this response.
        this.fields.put("msgType", "110");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
        this.fields.put("responseCodeMessage", responseCodeMessage);
        this.fields.put("cardType", cardType);
        this.fields.put("accountNumber", accountNumber);
        this.fields.put("authorizationCode", authorizationCode);
        this.fields.put("batchNumber", batchNumber);
        this.fields.put("amount", amount);
        // The msgOpt parameter is stored under the key msgOptions, which getMsgOptions reads.
        this.fields.put("msgOptions", msgOpt);
        this.fields.put("foreignAmount", foreignAmount);
        this.fields.put("foreignCurrencyCode", foreignCurrencyCode);
        this.fields.put("exchangeRateIncludingMarkup", exchangeRateIncludingMarkup);
        this.fields.put("dccMarkupPercentage", dccMarkupPercentage);
        // The parameter dccExcangeDataOfRate is stored under the key dccExchangeDateOfRate, which
        // getDccExchangeDateOfRate reads. Any code reading the fields directly must use the key as
        // written here.
        this.fields.put("dccExchangeDateOfRate", dccExcangeDataOfRate);
        this.fields.put("ecrReferenceNumber", ecrReferenceNumber);
        this.fields.put("eftReferenceNumber", eftReferenceNumber);
        // The parameter eftTerminalID is stored under the key eftTerminalId, which
        // getEftTerminalID reads.
        this.fields.put("eftTerminalId", eftTerminalID);
        this.fields.put("token", token);
        // The tLVData parameter is stored under the lowercase key tlvData.
        this.fields.put("tlvData", tLVData);
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }

    @Override
    public String getMsgCode() {
        return fields.get("msgCode");
    }

    public String getMsgOptions() { return fields.get("msgOptions"); }
    public String getResponseCode() {
        return fields.get("responseCode");
    }

    public String getResponseCodeMessage() {
        return fields.get("responseCodeMessage");
    }

    public String getCardType() { return fields.get("cardType"); }
    public String getAccountNumber() { return fields.get("accountNumber"); }
    public String getAuthorizationCode() { return fields.get("authorizationCode"); }
    public String getBatchNumber() { return fields.get("batchNumber"); }
    public String getAmount() { return fields.get("amount"); }
    public String getForeignAmount() { return fields.get("foreignAmount"); }
    public String getForeignCurrencyCode() { return fields.get("foreignCurrencyCode"); }
    /**
     * Reads the exchangeRateIncludingMarkup key, which holds list element 12.
     */
    public String getExchangeRateInludingMarkup() { return fields.get("exchangeRateIncludingMarkup"); }
    /**
     * Reads the dccMarkupPercentage key, which holds list element 13.
     */
    public String getDccMarkupRercentage() { return fields.get("dccMarkupPercentage"); }
    /**
     * Reads the dccExchangeDateOfRate key written by the constructor from list element 14.
     */
    public String getDccExchangeDateOfRate() { return fields.get("dccExchangeDateOfRate"); }
    public String getEcrReferenceNumber() { return fields.get("ecrReferenceNumber"); }
    public String getEftReferenceNumber() { return fields.get("eftReferenceNumber"); }

    public String getEftTerminalID() {return fields.get("eftTerminalId"); }
    public String getToken() {return fields.get("token"); }

    /**
     * Returns the value stored under tlvData, which is list element 19, the last one read by the
     * list constructor.
     */
    public String getTLVData() {return fields.get("tlvData"); }

}
