/*
 * Turns a transaction type and a map of named string values into the matching request object. The
 * method first rewrites several alternative key spellings in the caller's map to the names the
 * switch reads, then one switch case per type passes map values, by position, to one request
 * class's constructor. The map is changed in place, so the caller sees the renamed keys afterwards
 * and must pass a map that allows put and remove. Each request class fixes its own message type
 * and code; the factory supplies only the variable values.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.TransactionType;

import java.util.Map;

public class RequestFactory {
    /**
     * Returns a new request for the given type, or null when the type has no case below. A null
     * type throws NullPointerException at the switch, and a null map throws at the first
     * containsKey. A key missing from the map reaches the constructor as whatever get returns for
     * it, which is null for the standard Map implementations.
     */
    public static Ecr2EftStructure newRequest(TransactionType type, Map<String, String> entity){
        Ecr2EftStructure request = null;
        // Each of these blocks copies a value from a short or misspelled key to the name the cases
        // read, then removes the old key so one spelling remains. The move runs only when the old
        // key is present, so a map already using the full names is untouched; if both spellings
        // are present, the value under the old key overwrites the full one.
        if(entity.containsKey("invoiceNum")){
            entity.put("invoiceNumber", entity.get("invoiceNum"));
            entity.remove("invoiceNum");
        }
        if(entity.containsKey("invoiceNumCum")) {
            entity.put("invoiceNumberCumulative", entity.get("invoiceNumCum"));
            entity.remove("invoiceNumCum");
        }
        if(entity.containsKey("cashierNum")){
            entity.put("cashierNumber", entity.get("cashierNum"));
            entity.remove("cashierNum");
        }
        // A second spelling for the same target as the invoiceNum block above. Because this runs
        // later it wins: with invoiceNum=5 and invoceNumber=7, invoiceNumber is first set to 5 and
        // then replaced by 7.
        if(entity.containsKey("invoceNumber")){
            entity.put("invoiceNumber", entity.get("invoceNumber"));
            entity.remove("invoceNumber");
        }
        // Same later-wins order for the cumulative invoice number: a value under
        // invoceNumberCumulative replaces one moved from invoiceNumCum.
        if(entity.containsKey("invoceNumberCumulative")){
            entity.put("invoiceNumberCumulative", entity.get("invoceNumberCumulative"));
            entity.remove("invoceNumberCumulative");
        }
        // After this block the map holds cashierNumber and tillNumber, the keys the sale, refund,
        // tax and pre-authorization cases read.
        if(entity.containsKey("tillNum")){
            entity.put("tillNumber", entity.get("tillNum"));
            entity.remove("tillNum");
        }
        // Exactly one case runs and its break ends the switch. Every argument is a String, so a
        // get call out of order still compiles and silently stores a value under the wrong field;
        // the order in each case must follow the constructor's parameter list.
        switch(type){
            case FullReconciliation:
                // FullReconciliation differs from Reconciliation below only by the extra
                // reconciliationMode value.
                request = new FullReconciliationRequest(entity.get("uniqueTxnId"), entity.get("batchNumber"), entity.get("reconciliationMode"), entity.get("organizationCategory"),
                        entity.get("tlvData"), entity.get("uniqueIntegratorId"));
                break;
            case FullVoid:
                // The void cases (FullVoid, LoyaltyVoid, VoidTrxn, TaxVoid) lead with
                // firstByteOriginalTrans, uniqueTxnId, amount and referenceNumber; FullVoid,
                // unlike LoyaltyVoid and VoidTrxn, passes no go4moreProducts.
                request = new FullVoidRequest(entity.get("firstByteOriginalTrans"), entity.get("uniqueTxnId"), entity.get("amount"),
                        entity.get("referenceNumber"), entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"),
                        entity.get("organizationCategory"), entity.get("tlvData"), entity.get("thirdPartyId"), entity.get("uid"), entity.get("uniqueEntryNumber"),
                        entity.get("dateTimeProviderSignature"), entity.get("amountPayable"), entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"),
                        entity.get("posId"), entity.get("mac"), entity.get("foodService"), entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"),
                        entity.get("signature"), entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case LoyaltyVoid:
                request = new LoyaltyVoidRequest(entity.get("firstByteOriginalTrans"), entity.get("uniqueTxnId"), entity.get("amount"),
                        entity.get("referenceNumber"), entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"),
                        entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"), entity.get("thirdPartyId"),
                        entity.get("uid"), entity.get("uniqueEntryNumber"), entity.get("dateTimeProviderSignature"), entity.get("amountPayable"),
                        entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"), entity.get("posId"), entity.get("mac"),
                        entity.get("foodService"), entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"), entity.get("signature"),
                        entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case MerchantInfo:
                // Only the integrator id is passed; every other entry in the map is ignored for
                // this type.
                request = new MerchantInfoRequest(entity.get("uniqueIntegratorId"));
                break;
            case NormalPreAuth:
                // Reads the keys normalized above (cashierNumber, tillNumber, invoiceNumber,
                // invoiceNumberCumulative), so a caller may send either spelling of them.
                request = new NormalPreAutorizationRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("roomNumber"), entity.get("checkinDate"),
                        entity.get("checkoutDate"), entity.get("agreementNumber"), entity.get("agreementDate"), entity.get("cashierNumber"), entity.get("tillNumber"),
                        entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"), entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"),
                        entity.get("token"), entity.get("tlvData"), entity.get("uniqueIntegratorId"));
                break;
            case PreAuthCompletion:
                // The completion cases add referenceNumber and authorizationCode after
                // uniqueTxnId; OneTapAuthCompletion below reads the same keys in the same order.
                request = new PreAuthCompletionRequest(entity.get("uniqueTxnId"), entity.get("referenceNumber"), entity.get("authorizationCode"),
                        entity.get("amount"), entity.get("roomNumber"), entity.get("checkinDate"), entity.get("checkoutDate"), entity.get("agreementNumber"),
                        entity.get("agreementDate"), entity.get("cashierNumber"), entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"),
                        entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"), entity.get("organizationCategory"), entity.get("tlvData"),
                        entity.get("thirdPartyId"), entity.get("uid"), entity.get("uniqueEntryNumber"), entity.get("dateTimeProviderSignature"), entity.get("amountPayable"),
                        entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"), entity.get("posId"), entity.get("mac"), entity.get("foodService"),
                        entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"), entity.get("signature"), entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case OneTapPreauth:
                // OneTapPreauth reads the same seventeen keys in the same order as NormalPreAuth.
                request = new OneTapPreAutorizationRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("roomNumber"),
                        entity.get("checkinDate"), entity.get("checkoutDate"), entity.get("agreementNumber"), entity.get("agreementDate"),
                        entity.get("cashierNumber"), entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"),
                        entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"),entity.get("token"), entity.get("tlvData"),
                        entity.get("uniqueIntegratorId"));
                break;
            case OneTapAuthCompletion:
                request = new OneTapPreAuthCompletionRequest(entity.get("uniqueTxnId"), entity.get("referenceNumber"), entity.get("authorizationCode"),
                        entity.get("amount"), entity.get("roomNumber"), entity.get("checkinDate"), entity.get("checkoutDate"), entity.get("agreementNumber"),
                        entity.get("agreementDate"), entity.get("cashierNumber"), entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"),
                        entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"), entity.get("organizationCategory"), entity.get("tlvData"),
                        entity.get("thirdPartyId"), entity.get("uid"), entity.get("uniqueEntryNumber"), entity.get("dateTimeProviderSignature"), entity.get("amountPayable"),
                        entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"), entity.get("posId"), entity.get("mac"), entity.get("foodService"),
                        entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"), entity.get("signature"), entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case PrintData:
                // PrintData takes only language, data and the integrator id.
                request = new PrintDataRequest(entity.get("language"), entity.get("data"), entity.get("uniqueIntegratorId"));
                break;
            case Reconciliation:
                request = new ReconciliationRequest(entity.get("uniqueTxnId"), entity.get("batchNumber"), entity.get("organizationCategory"),
                        entity.get("tlvData"), entity.get("uniqueIntegratorId"));
                break;
            case Refund:
            // Refund and LoyaltyRefund fall through to one constructor, so both build a
            // RefundRequest from the same keys.
            case LoyaltyRefund:
                request = new RefundRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("roomNumber"), entity.get("checkinDate"),
                        entity.get("checkoutDate"), entity.get("agreementNumber"), entity.get("agreementDate"), entity.get("cashierNumber"),
                        entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"), entity.get("pan"), entity.get("expirationDate"),
                        entity.get("cvv2"), entity.get("token"), entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"),
                        entity.get("thirdPartyId"), entity.get("uid"), entity.get("uniqueEntryNumber"), entity.get("dateTimeProviderSignature"),
                        entity.get("amountPayable"), entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"), entity.get("posId"), entity.get("mac"),
                        entity.get("foodService"), entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"), entity.get("signature"),
                        entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case Sale:
            // Sale and LoyaltySale likewise share one branch and both build a SaleRequest from the
            // same keys.
            case LoyaltySale:
                request = new SaleRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("roomNumber"),
                        entity.get("checkinDate"), entity.get("checkoutDate"), entity.get("agreementNumber"), entity.get("agreementDate"),
                        entity.get("cashierNumber"), entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"),
                        entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"),
                        entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"), entity.get("thirdPartyId"),
                        entity.get("uid"), entity.get("uniqueEntryNumber"), entity.get("dateTimeProviderSignature"), entity.get("amountPayable"),
                        entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"), entity.get("posId"), entity.get("mac"),
                        entity.get("foodService"), entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"),
                        entity.get("signature"), entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case SmartPreAuth:
                // SmartPreAuth reads ecrReferenceNumber and billerTid, keys no other case here
                // uses.
                request = new SmartPreAutorizationRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("ecrReferenceNumber"),
                        entity.get("billerTid"), entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"),
                        entity.get("tlvData"), entity.get("uniqueIntegratorId"));
                break;
            case TaxRefund:
                // Builds RefundTaxRequest with nineteen values in the order its constructor
                // declares, from uniqueTxnId through go4moreProducts and uniqueIntegratorId.
                request = new RefundTaxRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("roomNumber"), entity.get("checkinDate"),
                        entity.get("checkoutDate"), entity.get("agreementNumber"), entity.get("agreementDate"), entity.get("cashierNumber"),
                        entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"), entity.get("pan"), entity.get("expirationDate"),
                        entity.get("cvv2"), entity.get("token"), entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"),
                        entity.get("uniqueIntegratorId"));
                break;
            case TaxSale:
                // TaxSale reads the same nineteen keys in the same order as TaxRefund and builds a
                // SaleTaxRequest.
                request = new SaleTaxRequest(entity.get("uniqueTxnId"), entity.get("amount"), entity.get("roomNumber"), entity.get("checkinDate"),
                        entity.get("checkoutDate"), entity.get("agreementNumber"), entity.get("agreementDate"), entity.get("cashierNumber"),
                        entity.get("tillNumber"), entity.get("invoiceNumber"), entity.get("invoiceNumberCumulative"), entity.get("pan"), entity.get("expirationDate"),
                        entity.get("cvv2"), entity.get("token"), entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"),
                        entity.get("uniqueIntegratorId"));
                break;
            case TaxVoid:
                // TaxVoid passes the void prefix plus card fields and go4moreProducts, but none of
                // the receipt and signature keys the other void cases read.
                request = new VoidTaxRequest(entity.get("firstByteOriginalTrans"), entity.get("uniqueTxnId"), entity.get("amount"),
                        entity.get("referenceNumber"), entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"),
                        entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"), entity.get("uniqueIntegratorId"));
                break;
            case TransactionDetails:
                // Here uniqueIntegratorId is the fifth argument, ahead of ecrId, signature and
                // ecrToken, unlike most cases where it comes last.
                request = new GetTransactionDetailsRequest(entity.get("uniqueTxnId"), entity.get("referenceNumber"), entity.get("token"),
                        entity.get("organizationCategory"), entity.get("uniqueIntegratorId"), entity.get("ecrId"), entity.get("signature"),
                        entity.get("ecrToken"));

                break;
            case VoidTrxn:
                request = new VoidRequest(entity.get("firstByteOriginalTrans"), entity.get("uniqueTxnId"), entity.get("amount"),
                        entity.get("referenceNumber"), entity.get("pan"), entity.get("expirationDate"), entity.get("cvv2"), entity.get("token"),
                        entity.get("organizationCategory"), entity.get("tlvData"), entity.get("go4moreProducts"), entity.get("thirdPartyId"),
                        entity.get("uid"), entity.get("uniqueEntryNumber"), entity.get("dateTimeProviderSignature"), entity.get("amountPayable"),
                        entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"), entity.get("posId"), entity.get("mac"),
                        entity.get("foodService"), entity.get("providersId"), entity.get("taxFree"), entity.get("airlineVessel"), entity.get("signature"),
                        entity.get("ecrToken"), entity.get("uniqueIntegratorId"));
                break;
            case Echo:
                // Echo reads text, ecrId and echoInit together with the integrator id.
                request = new EchoRequest(entity.get("text"), entity.get("ecrId"), entity.get("echoInit"),entity.get("uniqueIntegratorId"));
                break;
            case RegReceipt:
                // RegReceipt reads its own short keys (txnDateTime, operatorNum, rcptNum,
                // customDataRR), which the rewriting above does not touch, and the document id
                // comes from uid.
                request = new RegReceiptRequest(entity.get("amount"), entity.get("txnDateTime"), entity.get("ecrId"),
                        entity.get("operatorNum"), entity.get("rcptNum"), entity.get("customDataRR"), entity.get("mac"),
                        entity.get("ecrToken"),entity.get("foodService"), entity.get("uid"), entity.get("dateTimeProviderSignature"),
                        entity.get("amountPayable"), entity.get("netValue"), entity.get("vatValue"), entity.get("totalValue"),
                        entity.get("posId"), entity.get("providersId"), entity.get("signature"), entity.get("uniqueEntryNumber"),
                        entity.get("uniqueIntegratorId"));
                break;
            case Control:
                // Control passes commandName and parameterValue through as strings for ecrId.
                request = new ControlRequest(entity.get("ecrId"), entity.get("commandName"), entity.get("parameterValue"),
                        entity.get("uniqueIntegratorId"));
                break;
            case ResendOne:
                // ResendOne carries originalSessionID, whereas the resend-all steps below pass
                // resendSessionId.
                request = new ResendOneRequest(entity.get("amount"), entity.get("ecrId"), entity.get("originalSessionID"),
                        entity.get("mac"), entity.get("uniqueIntegratorId"));
                break;
            case StartResendAll:
                // StartResendAll reads dateTimeRA, the same key ResendAllStartRequest stores the
                // value under.
                request = new ResendAllStartRequest(entity.get("dateTimeRA"), entity.get("ecrId"), entity.get("mac"),
                        entity.get("uniqueIntegratorId"));
                break;
            case ResendNext:
                // ResendNext and FinishResendAll read the same four keys in the same order.
                request = new ResendNextRequest(entity.get("ecrId"), entity.get("mac"), entity.get("resendSessionId"),
                        entity.get("uniqueIntegratorId"));
                break;
            case FinishResendAll:
                request = new ResendAllFinishRequest(entity.get("ecrId"), entity.get("mac"), entity.get("resendSessionId"),
                        entity.get("uniqueIntegratorId"));
                break;
        }

        // Still null if no case matched, since request starts as null and the switch has no
        // default branch.
        return request;
    }
}
