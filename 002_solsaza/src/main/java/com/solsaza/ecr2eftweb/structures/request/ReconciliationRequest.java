/*
 * Builds a reconciliation request as named values: fixed msgType 500 and msgCode 00, plus the
 * transaction id, batch number, organization category, TLV data and integrator id as passed.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class ReconciliationRequest extends Ecr2EftStructure {

    public ReconciliationRequest(
            String uniqueTxnID,
            String batchNumber,
            String orgCategory,
            String tlvData,
            String uniqueIntegratorId
    ){
        describeStructure.addAll(DescribeStructure.RECONCILIATION_REQUEST.getDescribe());
        fields.put("msgType", "500");
        fields.put("msgCode", "00");
        // The parameter is spelled uniqueTxnID, but the key is uniqueTxnId, which is the key
        // getUniqueTxnID reads.
        fields.put("uniqueTxnId", uniqueTxnID);
        fields.put("batchNumber", batchNumber);
        // orgCategory is kept under organizationCategory.
        fields.put("organizationCategory", orgCategory);
        fields.put("tlvData", tlvData);
        fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }

    public String getUniqueTxnID() {
        return fields.get("uniqueTxnId");
    }

    public String getBatchNumber() {
        return fields.get("batchNumber");
    }

    public String getOrgCategory() {
        return fields.get("organizationCategory");
    }

    public String getTLVData() {
        return fields.get("tlvData");
    }

}
