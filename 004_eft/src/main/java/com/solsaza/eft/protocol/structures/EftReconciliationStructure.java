/*
 * Builds a type 500, code 20 batch reconciliation request from session ID, transaction ID and
 * batch number, with optional organization category and TLV data added by chained setters.
 */
package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

public class EftReconciliationStructure extends EftStructure {
    public EftReconciliationStructure(String sid, String uid, String batchNumber)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "500");//AN3
        fieldsData.put(EftField.MSG_CODE, "20");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        // No options field is set here, and no setter in this class writes one.
        fieldsData.put(EftField.BATCH_NUMBER, batchNumber);//N6
    }

    public EftReconciliationStructure setOrganizationCategory(String organizationCategory) {
        fieldsData.put(EftField.ORGANIZATION_CATEGORY, organizationCategory);//N4 | AN3 | N2
        return this;
    }

    public EftReconciliationStructure setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }
}
