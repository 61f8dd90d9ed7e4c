/*
 * Builds a get-transaction-details request of type "600" and code "20". It carries the transaction
 * id, reference number, token, organization category, integrator id, ecr id, signature and ecr
 * token. Getters exist only for the first four; the rest are stored in the field map without
 * accessors.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class GetTransactionDetailsRequest extends Ecr2EftStructure {

    /**
     * All eight parameters are plain Strings, so swapping two arguments compiles and stores each
     * value under the other's key. For example, ecrId comes after uniqueIntegratorId here.
     */
    public GetTransactionDetailsRequest( String uniqueTxnId, String referenceNumber, String token, String orgCategory, String uniqueIntegratorId, String ecrId, String signature, String ecrToken) {
        this.describeStructure.addAll(DescribeStructure.GET_TRANSACTION_DETAILS_REQUEST.getDescribe());
        this.fields.put(MSG_TYPE, "600");
        this.fields.put(MSG_CODE, "20");
        this.fields.put(UNIQUE_TXN_ID, uniqueTxnId);
        this.fields.put(REFERENCE_NUMBER, referenceNumber);
        this.fields.put(TOKEN,token);
        this.fields.put(ORGANIZATION_CATEGORY, orgCategory);
        this.fields.put(UNIQUE_INTEGRATOR_ID,uniqueIntegratorId);
        this.fields.put(ECR_ID,ecrId);
        this.fields.put(SIGNATURE,signature);
        this.fields.put(ECR_TOKEN,ecrToken);
    }

    public String getUniqueTxnID() {
        return this.fields.get(UNIQUE_TXN_ID);
    }
    public String getReferenceNumber() {
        return this.fields.get(REFERENCE_NUMBER);
    }
    public String getToken() { return this.fields.get(TOKEN); }
    public String getOrgCategory() { return this.fields.get(ORGANIZATION_CATEGORY); }

}
