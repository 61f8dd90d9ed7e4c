/*
 * Builds the tax refund request message from caller-supplied strings and exposes its fields by
 * getters. The constructor attaches the REFUND_TAX_REQUEST field description, stamps a fixed
 * message type and code, and stores each argument in the inherited fields map under a key name.
 * Each getter reads back one of those keys. The values are stored as given, with no checks on
 * format or content.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class RefundTaxRequest extends Ecr2EftStructure {

    /**
     * Parameters are positional and all Strings, so a caller that swaps two arguments compiles and
     * stores values under the wrong keys. RequestFactory passes them in this declared order.
     */
    public RefundTaxRequest(String uniqueTxnId, String amount, String roomNumber, String checkinDate, String checkoutDate,
                            String agreementNum, String agreementDate, String cashierNum, String tillNum, String invoiceNum,
                            String invoiceNumCum, String pan, String expirationDate, String cvv2, String token, String orgCategory,
                            String tlvData, String go4moreSprecialEarnRateProducts, String uniqueIntegratorId){
        // Appends the description for this message kind to the inherited describeStructure list
        // before any field is stored.
        this.describeStructure.addAll(DescribeStructure.REFUND_TAX_REQUEST.getDescribe());
        // Message type 200 with code 30 is fixed here for every instance; callers cannot choose
        // it.
        this.fields.put("msgType", "200");
        this.fields.put("msgCode", "30");
        this.fields.put("uniqueTxnId", uniqueTxnId);
        this.fields.put("amount", amount);
        this.fields.put("roomNumber", roomNumber);
        this.fields.put("checkinDate", checkinDate);
        this.fields.put("checkoutDate", checkoutDate);
        // Several short parameter names are stored under longer keys (agreementNum becomes
        // agreementNumber, cashierNum becomes cashierNumber). The getters below read these longer
        // keys, so renaming one here means changing its getter too.
        this.fields.put("agreementNumber", agreementNum);
        this.fields.put("agreementDate", agreementDate);
        this.fields.put("cashierNumber", cashierNum);
        this.fields.put("tillNumber", tillNum);
        this.fields.put("invoiceNumber", invoiceNum);
        this.fields.put("invoiceNumberCumulative", invoiceNumCum);
        this.fields.put("pan", pan);
        this.fields.put("expirationDate", expirationDate);
        this.fields.put("cvv2", cvv2);
        this.fields.put("token", token);
        this.fields.put("organizationCategory", orgCategory);
        this.fields.put("tlvData", tlvData);
        // The parameter name differs from the stored key: the value goes under go4moreProducts,
        // the same key RequestFactory reads it from.
        this.fields.put("go4moreProducts", go4moreSprecialEarnRateProducts);
        this.fields.put("uniqueIntegratorId", uniqueIntegratorId);
    }


    public String getMsgOptions(){return  this.fields.get("msgOptions");
    }
    public String getUniqueTxnID() {
        return this.fields.get("uniqueTxnId");
    }

    public String getAmount() {
        return this.fields.get("amount");
    }

    public String getRoomNumber(){
        return this.fields.get("roomNumber");
    }

    public String getCheckinDate(){return this.fields.get("checkinDate");}

    public String getCheckoutDate(){return this.fields.get("checkoutDate");}

    public String getAgreementNumber(){return this.fields.get("agreementNumber");}

    public String getAgreementDate(){return this.fields.get("agreementDate");}

    public String getCashierNumber(){return this.fields.get("cashierNumber");}

    public String getTillNumber(){return this.fields.get("tillNumber");}

    /**
     * The method name is spelled Invoce, but it reads the invoiceNumber key that the constructor
     * sets.
     */
    public String getInvoceNumber(){return this.fields.get("invoiceNumber");}

    public String getInvoceNumberCum(){return this.fields.get("invoiceNumberCumulative");}

    public String getPan(){return this.fields.get("pan");}

    public String getExpirationDate(){return this.fields.get("expirationDate");}

    public String getCvv2(){return this.fields.get("cvv2");}

    public String getToken(){return this.fields.get("token");}

    public String getOrgCategory(){return this.fields.get("organizationCategory");}

    public String getTLVData(){return this.fields.get("tlvData");}

    /**
     * Reads go4moreProducts, the key the constructor used for the go4moreSprecialEarnRateProducts
     * argument.
     */
    public String getGo4moreSprecialEarnRateProducts(){return this.fields.get("go4moreProducts");}
}
