/*
 * Builds a full reconciliation request of type "500" and code "20". It also carries the
 * transaction id, batch number, reconciliation mode, organization category, TLV data and
 * integrator id given to the constructor. The layout entries for this message are appended to
 * describeStructure before the fields are put.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class FullReconciliationRequest extends Ecr2EftStructure {

    public FullReconciliationRequest(String uniqueTxnID, String batchNumber, String reconciliationMode, String orgCategory, String tlvData, String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.FULL_RECONCILIATION_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "500");
        this.fields.put(MSG_CODE, "20");
        this.fields.put(UNIQUE_TXN_ID, uniqueTxnID);
        this.fields.put(BATCH_NUMBER,batchNumber);
        this.fields.put(RECONCILIATION_MODE,reconciliationMode);
        this.fields.put(ORGANIZATION_CATEGORY,orgCategory);
        this.fields.put(TLV_DATA,tlvData);
        this.fields.put(UNIQUE_INTEGRATOR_ID,uniqueIntegratorId);
    }

    public String getUniqueTxnID() {
        return this.fields.get(UNIQUE_TXN_ID);
    }
    public String getBatchNumber() {
        return this.fields.get(BATCH_NUMBER);
    }
    public String getReconciliationMode() {
        return this.fields.get(RECONCILIATION_MODE);
    }
    public String getOrgCategory() {
        return this.fields.get(ORGANIZATION_CATEGORY);
    }
    /**
     * The getter is getTLVData with upper-case TLV; it reads the "tlvData" key.
     */
    public String getTLVData() {
        return this.fields.get(TLV_DATA);
    }
}
