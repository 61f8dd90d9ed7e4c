/*
 * Builds the receipt registration request: the constructor attaches the REG_RECEIPT_REQUEST
 * description, sets message type 600 with code 40, and stores twenty caller-supplied strings in
 * the inherited fields map. Several parameters are stored under shorter or different keys, and the
 * getters read those stored keys back.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class RegReceiptRequest extends Ecr2EftStructure {
    /**
     * Arguments are positional Strings; RequestFactory supplies them in this exact order from keys
     * such as txnDateTime, operatorNum and rcptNum.
     */
    public RegReceiptRequest(String amount, String transactionDateTime, String ecrId, String operatorNumber,
                             String receiptNumber, String customData, String mac, String ecrToken, String foodService, String documentId,
                             String signatureProviderDateTime, String amountPayable, String netValue, String vatValue, String totalDocumentValue,
                             String posId, String providersId, String signature, String uniqueEntryNumber, String uniqueIntegratorId){

        this.describeStructure.addAll(DescribeStructure.REG_RECEIPT_REQUEST.getDescribe());
        // Type 600 and code 40 are constants, so every instance is marked as this message kind
        // whatever the caller passes.
        this.fields.put("msgType", "600");
        this.fields.put("msgCode", "40");
        this.fields.put("amount", amount);
        // transactionDateTime, operatorNumber and receiptNumber are stored under the short keys
        // txnDateTime, operatorNum and rcptNum, which the getters below read.
        this.fields.put("txnDateTime", transactionDateTime);
        this.fields.put("ecrId", ecrId);
        this.fields.put("operatorNum", operatorNumber);
        this.fields.put("rcptNum", receiptNumber);
        this.fields.put("customDataRR", customData);
        this.fields.put("mac", mac);
        this.fields.put("ecrToken", ecrToken);
        this.fields.put("foodService", foodService);
        // The document id is stored under the key uid, matching the key RequestFactory reads it
        // from.
        this.fields.put("uid", documentId);
        this.fields.put("dateTimeProviderSignature", signatureProviderDateTime);
        this.fields.put("amountPayable", amountPayable);
        this.fields.put("netValue", netValue);
        this.fields.put("vatValue", vatValue);
        this.fields.put("totalValue", totalDocumentValue);
        this.fields.put("posId", posId);
        this.fields.put("providersId", providersId);
        this.fields.put("signature", signature);
        this.fields.put("uniqueEntryNumber", uniqueEntryNumber);
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }

    public String getAmount() {
        return this.fields.get("amount");
    }
    public String getTransactionDateTime() {return this.fields.get("txnDateTime");}
    public String getEcrId() {return this.fields.get("ecrId");}
    public String getOperatorNumber() {return this.fields.get("operatorNum");}
    public String getReceiptNumber() {return this.fields.get("rcptNum");}
    /**
     * Reads customDataRR, the key the constructor used for the customData argument.
     */
    public String getCustomData() {return this.fields.get("customDataRR");}
    public String getMac() {
        return this.fields.get("mac");
    }

}
