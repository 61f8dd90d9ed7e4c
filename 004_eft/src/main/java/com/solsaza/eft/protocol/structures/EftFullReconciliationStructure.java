package com.solsaza.eft.protocol.structures;

import com.solsaza.eft.protocol.EftField;

/**
 * Uses the same message type 500 and code 20 as EftReconciliationStructure, and also carries a
 * one-character reconciliation mode.
 */
public class EftFullReconciliationStructure extends EftStructure{
	//National and organization reconciliation

    /*
    Page 23 (29)
    Operation group: 5 of protocol 3.0 - Reconciliation
    Operation: 20 of protocol 3.0 - Reconciliation
    Index value: 0000 0001 Section II.9.4
    Field Name Format Required Description
    SESSION ID N6 YES
    MSG. TYPE AN3 YES
    MSG. CODE AN2 YES
    UNIQUE TXN.Id AN8 YES
    BATCH NUMBER N6 YES
    RECONCIL. MODE AN1 YES
    ORGANIZ. CAT. AN4|AN3|AN2 NO Organizational category
    20 – list of the authorizations (preauthorization only)
    50 – batch total processing (normal reconciliation option)
    51 – full batch resend (Reconciliation option
    useful reset)
    */

    //reconciliatino modes
    //"A"
    //"M"
    //"S"


    public EftFullReconciliationStructure(String sid, String uid, String batchNumber, String reconciliationMode)
    {
        fieldsData.put(EftField.SESSION_ID, sid);//N6
        fieldsData.put(EftField.MSG_TYPE, "500");//AN3
        fieldsData.put(EftField.MSG_CODE, "20");//AN2

        fieldsData.put(EftField.UNIQUE_TXN_ID, uid);//AN8
        fieldsData.put(EftField.BATCH_NUMBER, batchNumber);//N6
        fieldsData.put(EftField.RECONCILIATION_MODE, reconciliationMode);//AN1
    }

    /**
     * Setters return this so optional fields can be chained after the constructor. Calling one
     * twice keeps only the last value.
     */
    public EftFullReconciliationStructure setOrganizationCategory(String organizationCategory) {
        fieldsData.put(EftField.ORGANIZATION_CATEGORY, organizationCategory);//N4 | AN3 | N2
        return this;
    }
    public EftFullReconciliationStructure setTLVData(String tlvData) {
        fieldsData.put(EftField.TLV_DATA, tlvData);//NAN..199
        return this;
    }
}
