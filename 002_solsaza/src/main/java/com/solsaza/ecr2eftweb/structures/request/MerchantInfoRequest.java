/*
 * Builds a merchant info request with type "800" and code "10", carrying only the integrator id
 * besides those two. Its describe layout comes from DescribeStructure.MERCHANT_INFO_REQUEST.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class MerchantInfoRequest extends Ecr2EftStructure {

    public MerchantInfoRequest(String uniqueIntegratorId) {
        this.describeStructure.addAll(DescribeStructure.MERCHANT_INFO_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "800");
        this.fields.put(MSG_CODE, "10");
        this.fields.put(UNIQUE_INTEGRATOR_ID,uniqueIntegratorId);
    }


    public String getUniqueTxnID() {
        return this.fields.get(UNIQUE_TXN_ID);
    }
    public String getBatchNumber() {
        return this.fields.get(BATCH_NUMBER);
    }
}
