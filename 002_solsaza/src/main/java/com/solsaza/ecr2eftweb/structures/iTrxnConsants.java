/*
 * String constants naming the keys of ECR-to-EFT message fields; the request classes store and
 * read values in their field map under keys with these names. As interface fields they are
 * implicitly public, static and final. The string value, not the constant name, is what the map
 * holds. For many entries the two differ, so changing a string changes which entry is read or
 * written, while renaming the constant does not.
 */
package com.solsaza.ecr2eftweb.structures;

public interface iTrxnConsants {
    /**
     * Every request constructor shown puts MSG_TYPE and MSG_CODE, and the transaction requests
     * also put UNIQUE_TXN_ID.
     */
    String LENGTH = "length";
    String SESSION_ID = "sessionId";
    String MSG_TYPE = "msgType";
    String MSG_CODE = "msgCode";
    String TIMEOUT = "timeout";
    String UNIQUE_TXN_ID = "uniqueTxnId";
    String RESPONSE_CODE = "responseCode";

    String MERCHANT_NAME  = "merchantName";
    String ADDRESS = "address";
    String POSTAL_CODE = "postalCode";
    String TOWN = "town";
    String VAT_REG_NO = "vatRegNo";
    String MCC = "mcc";

    String RESPONSE_CODE_MESSAGE = "responseCodeMessage";
    String CARD_TYPE = "cardType";
    String ACCOUNT_NUMBER = "accountNumber";
    String REFERENCE_NUMBER = "referenceNumber";
    String AUTHORIZATION_CODE = "authorizationCode";
    String BATCH_NUMBER = "batchNumber";
    String BATCH_NET_AMOUNT = "batchNetAmount";
    String BATCH_ORIGINAL_AMOUNT = "batchOriginalAmount";
    String BATCH_TOTAL_COUNTER = "batchTotalCounter";

    String AMOUNT = "amount";
    String MSG_OPTIONS = "msgOptions";
    String TIP_AMOUNT = "tipAmount";
    String FOREIGN_AMOUNT = "foreignAmount";
    String FOREIGN_CURRENCY_CODE = "foreignCurrencyCode";
    String EXCHANGE_RATE_INCLUDING_MARKUP = "exchangeRateIncludingMarkup";
    String DCC_MARKUP_PERCENTAGE = "dccMarkupPercentage";
    String DCC_EXCHANGE_DATE_OF_RATE = "dccExchangeDateOfRate";
    String ROOM_NUMBER = "roomNumber";
    String CHECKOUT_DATE = "checkoutDate";
    String AGREEMENT_NUMBER = "agreementNumber";
    String AGREEMENT_DATE = "agreementDate";
    String BROWSER_OUTLET = "browserOutlet";
    String ECR_REFERENCE_NUMBER = "ecrReferenceNumber";
    String EFT_REFERENCE_NUMBER = "eftReferenceNumber";
    String BILLER_TID = "billerTid";
    String PRINTING_RESULT = "printingResult";
    String PRINT_DATA = "printData";
    String BATCH_TOTALS = "batchTotals";
    String EFT_TERMINAL_ID = "eftTerminalId";
    String RECONCILIATION_MODE = "reconciliationMode";
    String BANK_ID = "bankId";
    String ACQUIRER_NAME = "acquirerName";
    String NUMBER_OF_INSTALLMENTS = "numberOfInstallments";
    String NUMBER_OF_POSTDATED_INSTALLMENTS = "numberOfPostdatedInstallments";
    String CHECKIN_DATE = "checkinDate";
    String CASHIER_NUMBER = "cashierNumber";
    String TILL_NUMBER = "tillNumber";
    String INVOICE_NUMBER = "invoiceNumber";
    /**
     * The key string is "invoiceNumberCumulative"; NormalPreAutorizationRequest stores its
     * invoiceNumCum argument under it.
     */
    String INVOICE_NUMBER_CUM = "invoiceNumberCumulative";
    String EARNED = "earned";
    String BALANCE = "balance";
    String DISCOUNT = "discount";
    String REDEMPTION = "redemption";
    String BONUS_POOL_BLOCK = "bonusPoolBlock";
    String MID = "mid";
    String SN = "sn";
    String CITY = "city";
    String PHONE = "phone";
    String APPLICATION_NAME = "applicationName";
    String CARD_EXPIRY_DATE = "cardExpiryDate";
    String POS_TERMINAL_VERSION = "posTerminalVersion";
    String PAYMENT_SPECS = "paymentSpecs";
    String AID = "aid";
    String TC = "tc";
    String TRANSACTION_TYPE = "transactionType";
    String APPLICATION_SUPPORT_LIST = "applicationSupportList";
    String PAN = "pan";
    String EXPIRATION_DATE = "expirationDate";
    String CVV2 = "cvv2";
    String TOKEN = "token";
    String ORGANIZATION_CATEGORY = "organizationCategory";
    String TLV_DATA = "tlvData";
    String GO4MORE_PRODUCTS = "go4moreProducts";
    /**
     * None of the three echo key strings has an echo prefix. ECHO_TEXT is just "text", and
     * ECHO_TID has the same string as EFT_TERMINAL_ID, so both constants address one map entry.
     */
    String ECHO_TEXT = "text";
    String ECHO_TID = "eftTerminalId";
    String ECHO_APP_VERSION = "appVersion";
    /**
     * From here on several key strings are abbreviated or renamed from their constant names:
     * TRANSACTION_DATETIME is "txnDateTime", RECEIPT_NUMBER is "rcptNum" and
     * REG_RECEIPT_CUSTOM_DATA is "customDataRR". Match on the string when reading a map.
     */
    String TRANSACTION_DATETIME = "txnDateTime";
    String ECR_ID = "ecrId";
    String OPERATOR_NUM = "operatorNum";
    String RECEIPT_NUMBER = "rcptNum";
    String REG_RECEIPT_CUSTOM_DATA = "customDataRR";
    String MAC = "mac";
    String SOFTWARE_VERSION = "softwareVersion";
    String PROTOCOL_VERSION = "protocolVersion";
    String THIRD_PARTY_TAX_ID = "thirdPartyId";
    String UNIQUE_PAYMENT_ID = "uniquePaymentId";
    /**
     * DOCUMENT_ID maps to "uid"; the void requests store their documentId argument under it.
     */
    String DOCUMENT_ID = "uid";
    String UNIQUE_ENTRY_NUMBER = "uniqueEntryNumber";
    String SIG_PROV_DATETIME = "dateTimeProviderSignature";
    String AMOUNT_PAYABLE = "amountPayable";
    /**
     * NET_AMOUNT and VAT_AMOUNT map to "netValue" and "vatValue", the same words as the void
     * constructors' netValue and vatValue parameters.
     */
    String NET_AMOUNT = "netValue";
    String VAT_AMOUNT = "vatValue";
    String TOTAL_VALUE = "totalValue";
    String POS_ID = "posId";
    String FOOD_SERVICE = "foodService";
    String PROVIDERS_ID = "providersId";
    String COMMAND_NAME = "commandName";
    /**
     * ControlRequest stores its parameterValue argument under this key.
     */
    String CNTRL_PARAM_VALUE = "parameterValue";
    /**
     * The string ends in an upper-case "ID", unlike the "Id" suffix of sessionId and
     * resendSessionId, so a lookup with "originalSessionId" finds a different entry.
     */
    String ORIGINAL_SESSION_ID ="originalSessionID";
    String RESEND_STATUS = "resendStatus";
    String TOTAL_TRANSACTIONS_COUNT = "totalTxnsCount";
    String DATE_TIME_RESEND = "dateTimeRA";
    String RESEND_SESSION_ID = "resendSessionId";
    String ECHO_INIT = "echoInit";
    String TAX_FREE = "taxFree";
    String AIRLINE_VESSEL = "airlineVessel";
    String SIGNATURE = "signature";
    String ECR_TOKEN = "ecrToken";
    String UNIQUE_PAYMENT_ID_ECR = "uniquePaymentIdECR";
    String UNIQUE_INTEGRATOR_ID = "uniqueIntegratorId";
}
