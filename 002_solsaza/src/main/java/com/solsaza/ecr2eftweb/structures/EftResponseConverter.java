/*
 * Turns an EftResponse into a map from string keys to values, so the terminal reply can be handled
 * as plain name-value data. convertEftResponse walks every entry of the response's field map and
 * asks getName for the key of each EftField. Entries whose field has no key are left out and
 * logged as a warning rather than failing the conversion. For example, SESSION_ID="AB12" and
 * MSG_CODE="01" become {"sessionId":"AB12","msgCode":"01"}.
 */
package com.solsaza.ecr2eftweb.structures;

import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EftResponseConverter {
    private static Logger log = LoggerFactory.getLogger(EftResponseConverter.class);
    
    /**
     * The result is a new HashMap and is empty when the response carries no fields; a null
     * response throws NullPointerException at getFields.
     */
    public static Map<String, String> convertEftResponse(EftResponse response) {
        Map<String, String> result = new HashMap<String, String>();
        Map<EftField, String> fields = response.getFields();
        // The anonymous BiConsumer writes into result, which is effectively final, so each key
        // found is stored as it is visited.
        fields.forEach(new BiConsumer<EftField, String>() {
            
            @Override
            public void accept(EftField field, String value) {
                String name = getName(field);
                // A null name means getName fell through to the default branch, so that field is
                // dropped from the output.
                if(name != null) {
                    result.put(name, value);
                } else {
                    // Logging instead of throwing keeps the rest of the response usable when the
                    // enum holds fields this mapping does not name.
                    log.warn("Field name was not foud " + field.toString());
                }
            }
        });
        return result;
    }
    
    /**
     * Maps each known EftField to its string key and returns null for any other field. Most keys
     * are the lower camel-case form of the constant name, but some differ, as marked below.
     */
    private static String getName(EftField field) {
        String name = null;
            switch (field) {
            // LENGTH is copied into the output like any other field, under the key "length".
            case LENGTH:
                name="length";
                break;
            case SESSION_ID:
                name="sessionId";
                break;
            case MSG_TYPE:
                name="msgType";
                break;
            case MSG_CODE:
                name="msgCode";
                break;
            // The key is "timeout" in all lower case, not "timeOut".
            case TIME_OUT:
                name="timeout";
                break;
            case UNIQUE_TXN_ID:
                name="uniqueTxnId";
                break;
            case RESPONSE_CODE:
                name="responseCode";
                break;
            case MERCHANT_NAME:
                name="merchantName";
                break;
            case ADDRESS:
                name="address";
                break;
            case POSTAL_CODE:
                name="postalCode";
                break;
            case TOWN:
                name="town";
                break;
            case VAT_REG_NO:
                name="vatRegNo";
                break;
            case MCC:
                name="mcc";
                break;
            // RESPONSE_CODE_MESSAGE gets its own key, separate from "responseCode", so both the
            // code and its text can appear in one result.
            case RESPONSE_CODE_MESSAGE:
                name="responseCodeMessage";
                break;
            case CARD_TYPE:
                name="cardType";
                break;
            case ACCOUNT_NUMBER:
                name="accountNumber";
                break;
            case REFERENCE_NUMBER:
                name="referenceNumber";
                break;
            case AUTHORIZATION_CODE:
                name="authorizationCode";
                break;
            case BATCH_NUMBER:
                name="batchNumber";
                break;
            case BATCH_NET_AMOUNT:
                name="batchNetAmount";
                break;
            case BATCH_ORIGINAL_AMOUNT:
                name="batchOriginalAmount";
                break;
            case BATCH_TOTAL_COUNTER:
                name="batchTotalCounter";
                break;
            case AMOUNT:
                name="amount";
                break;
            case MSG_OPTIONS:
                name="msgOptions";
                break;
            case TIP_AMOUNT:
                name="tipAmount";
                break;
            case FOREIGN_AMOUNT:
                name="foreignAmount";
                break;
            case FOREIGN_CURRENCY_CODE:
                name="foreignCurrencyCode";
                break;
            case EXCHANGE_RATE_INCLUDING_MARKUP:
                name="exchangeRateIncludingMarkup";
                break;
            case DCC_MARKUP_PERCENTAGE:
                name="dccMarkupPercentage";
                break;
            case DCC_EXCHANGE_DATE_OF_RATE:
                name="dccExchangeDateOfRate";
                break;
            case ROOM_NUMBER:
                name="roomNumber";
                break;
            case CHECKOUT_DATE:
                name="checkoutDate";
                break;
            case AGREEMENT_NUMBER:
                name="agreementNumber";
                break;
            case AGREEMENT_DATE:
                name="agreementDate";
                break;
            case BROWSER_OUTLET:
                name="browserOutlet";
                break;
            case ECR_REFERENCE_NUMBER:
                name="ecrReferenceNumber";
                break;
            case EFT_REFERENCE_NUMBER:
                name="eftReferenceNumber";
                break;
            case BILLER_TID:
                name="billerTid";
                break;
            case PRINTING_RESULT:
                name="printingResult";
                break;
            case PRINT_DATA:
                name="printData";
                break;
            // The whole batch totals value is passed on as one string under "batchTotals"; it is
            // not split into parts here.
            case BATCH_TOTALS:
                name="batchTotals";
                break;
            case EFT_TERMINAL_ID:
                name="eftTerminalId";
                break;
            case RECONCILIATION_MODE:
                name="reconciliationMode";
                break;
            case BANK_ID:
                name="bankId";
                break;
            case ACQUIRER_NAME:
                name="acquirerName";
                break;
            case NUMBER_OF_INSTALLMENTS:
                name="numberOfInstallments";
                break;
            // The key uses "Postdated" although the constant says POSTDATE, so consumers must look
            // for "numberOfPostdatedInstallments".
            case NUMBER_OF_POSTDATE_INSTALLMENTS:
                name="numberOfPostdatedInstallments";
                break;
            case CHECKIN_DATE:
                name="checkinDate";
                break;
            case CASHIER_NUMBER:
                name="cashierNumber";
                break;
            case TILL_NUMBER:
                name="tillNumber";
                break;
            case INVOICE_NUMBER:
                name="invoiceNumber";
                break;
            case INVOICE_NUMBER_CUMULATIVE:
                name="invoiceNumberCumulative";
                break;
            case EARNED:
                name="earned";
                break;
            case BALANCE:
                name="balance";
                break;
            case DISCOUNT:
                name="discount";
                break;
            case REDEMPTION:
                name="redemption";
                break;
            case BONUS_POOL_BLOCK:
                name="bonusPoolBlock";
                break;
            case MID:
                name="mid";
                break;
            case SN:
                name="sn";
                break;
            case CITY:
                name="city";
                break;
            case PHONE:
                name="phone";
                break;
            case APPLICATION_NAME:
                name="applicationName";
                break;
            case CARD_EXPIRY_DATE:
                name="cardExpiryDate";
                break;
            // The key is "posTerminalVersion" even though the constant is POS_APPLICATION_VERSION.
            case POS_APPLICATION_VERSION:
                name="posTerminalVersion";
                break;
            case PAYMENT_SPECS:
                name="paymentSpecs";
                break;
            case AID:
                name="aid";
                break;
            case TC:
                name="tc";
                break;
            case TRANSACTION_TYPE:
                name="transactionType";
                break;
            case APPLICATION_SUPPORT_LIST:
                name="applicationSupportList";
                break;
            case PAN:
                name="pan";
                break;
            case EXPIRATION_DATE:
                name="expirationDate";
                break;
            case CVV2:
                name="cvv2";
                break;
            case TOKEN:
                name="token";
                break;
            case ORGANIZATION_CATEGORY:
                name="organizationCategory";
                break;
            case TLV_DATA:
                name="tlvData";
                break;
            // The constant's long name is shortened to the key "go4moreProducts".
            case GO4MORE_SPECIAL_EARN_RATE_PRODUCTS:
                name="go4moreProducts";
                break;
            // Echo replies use the short key "text".
            case ECHO_TEXT:
                name="text";
                break;
            // ECHO_TID shares the key "eftTerminalId" with EFT_TERMINAL_ID, so if a response holds
            // both, the one visited later overwrites the other in the result.
            case ECHO_TID:
                name="eftTerminalId";
                break;
            // The key is "appVersion", with no echo prefix.
            case ECHO_APP_VERSION:
                name="appVersion";
                break;
            case UNIQUE_PAYMENT_ID:
                name="uniquePaymentId";
                break;
            case TRANSACTION_DATETIME:
                // The key is shortened to "txnDateTime".
                name="txnDateTime";
                break;
            case AMOUNT_PAYABLE:
                name="amountPayable";
                break;
            case ECR_ID:
                name="ecrId";
                break;
            case RESEND_STATUS:
                name="resendStatus";
                break;
            case TOTAL_TXNS_COUNT:
                name="totalTxnsCount";
                break;
            case UNIQUE_PAYMENT_ID_ECR:
                // The key keeps the upper-case "ECR" suffix, as in "uniquePaymentIdECR".
                name="uniquePaymentIdECR";
                break;
            case SIGNATURE:
                name="signature";
                break;
            case ECR_TOKEN:
                name="ecrToken";
                break;
            // Any field not listed leaves name null, which makes the caller skip it.
            default:
                break;
            }
        return name;
    }
}
