/*
 * Holds a merchant information response: merchant name, address, postal code, town, VAT
 * registration number, MCC and terminal id, plus session id, message code and response code. Both
 * constructors end in the ten-argument one, which records the MERCHANT_INFO_RESPONSE layout and
 * sets msgType to 810. Each getter returns the value stored under its key.
 */
package com.solsaza.ecr2eftweb.structures.response;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

import java.util.List;

public class MerchantInfoResponse extends Ecr2EftStructure {

    /**
     * Ten elements are required, ordered as the named constructor's parameters. For example,
     * element 3 is the merchant name, element 6 the town and element 9 the terminal id. Any
     * element beyond index 9 is ignored.
     */
    public MerchantInfoResponse(List<String> fields) {
        this(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4),
             fields.get(5), fields.get(6), fields.get(7), fields.get(8), fields.get(9));
    }

    public MerchantInfoResponse(String sessionId, String msgCode, String responseCode, String merchantName,
                                String address, String postalCode, String town,
                                String vatRegNo, String mcc, String eftTerminalID) {

        describeStructure.addAll(DescribeStructure.MERCHANT_INFO_RESPONSE.getDescribe());
        this.fields.put("sessionId", sessionId);
        // 810 is shared with ConnectionResponse, EchoResponse and HoldOn, so the message code and
        // the layout constant are what separate these responses.
        this.fields.put("msgType", "810");
        this.fields.put("msgCode", msgCode);
        this.fields.put("responseCode", responseCode);
        this.fields.put("merchantName", merchantName);
        this.fields.put("address", address);
        this.fields.put("postalCode", postalCode);
        this.fields.put("town", town);
        this.fields.put("vatRegNo", vatRegNo);
        this.fields.put("mcc", mcc);
        // The parameter eftTerminalID is stored under the key eftTerminalId, which
        // getEftTerminalID reads.
        this.fields.put("eftTerminalId", eftTerminalID);
    }

    @Override
    public String getSessionId() {
        return fields.get("sessionId");
    }

    @Override
    public String getMsgCode() {
        return fields.get("msgCode");
    }

    public String getResponseCode() {
        return fields.get("responseCode");
    }


    public String getMerchantName() { return fields.get("merchantName"); }
    public String getAddress() { return fields.get("address"); }
    public String getPostalCode() { return fields.get("postalCode"); }
    public String getTown() { return fields.get("town"); }
    public String getVatRegNo() { return fields.get("vatRegNo"); }
    public String getMcc() { return fields.get("mcc"); }
    public String getEftTerminalID() {return fields.get("eftTerminalId"); }
}
