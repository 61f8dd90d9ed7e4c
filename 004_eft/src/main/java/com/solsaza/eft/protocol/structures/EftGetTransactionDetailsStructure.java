package com.solsaza.eft.protocol.structures;

/**
 * Declares no fields or methods and does not extend EftStructure. The request layout described
 * below is neither built nor checked by this class, and an instance cannot be passed where an
 * EftStructure is expected.
 */
public class EftGetTransactionDetailsStructure {
/*
3.0 - Sale operation
Operation group: 8 of protocol 6.0 - Msg code “00”
Operation: 20 of protocol 6.0
Index value: 0000 0001 Section II.9.4
Field Name Format Required Description
SESSION ID N6 YES
MSG. TYPE AN3 YES
MSG. CODE AN2 YES
UNIQUE TXN.Id AN8 YES
AMOUNT AN from 2 to 10 YES
MSG OPTIONS N4 YES Condition Option field – Section II.9.5
ROOM NUMBER N from 1 to 10 NO Conditional for option 3 – hotel
CHECKIN DATE N8 NO Conditional for option 3 – hotel
CHECKOUT DATE N8 NO Conditional for option 3 – hotel
CASHIER NO N from 1 to 4 NO Conditional for option 8 – cashier
TILL NUMBER N from 1 to 5 NO Conditional for option 8 – cashier
INVOICE NUMBER N from 1 to 6 NO Conditional for option 8 – cashier
INV.NUM.CUMUL N from 1 to 8 NO Conditional for option 8 – cashier
AGREEMENT No AN from 1 to 25 NO Conditional for option 2 – car rental
AGREEMENT DATE N8 NO Conditional for option 2 – car rental
PAN AN19 NO
EXPIRATION DATE MM/YY NO
CVV2 N4 NO
TOKEN AN58 NO Tokenization – request pag.83
ORGANIZ. CAT. AN4|AN3|AN2 NO Organizational category
TLV DATA AN … 199 NO
GO4MORE SPECIAL
EARN RATE
PRODUCTS
AN … 199 NO
GET TRANSACTION DETAILS
Input parameters
- HostMessage (mandatory): This field represents the same structure used for the getTransactionStatus() input parameters, but the operation involved is different. For this operation the following fields must be populated (the same fields for which must be used for getTransactionStatus()
sale with Msg Code “00”).
• MSG. CODE: “20”
• UNIQUE TXN.Id: String with an unique ID provided by cashier system
• Conditional field: according with the Msg Options field
• Conditional field: PAN has to be populated too
- onResponse(mandatory): This interface callback allows the processing of the returning result of the issued operation. It must implement all the methods
corresponding to the possible results:

o onUnknownError(string): Unknown error occurred – device unprepared
o onValidTransaction(Result): Operation completed successfully with
the result returned from the onValidResponse method.
o onInvalidTransaction(Result GUI): Terminal error occurred
o onServerTimeout(string): Timeout hit

Note: all the string input parameter has a readable message that can be shown to user.
Result structure
The result of the operation is grouped in a class. This class must always be in evidence because it
contains an alias of field object that can be used inside the class detailed below.
boolean validation()
Method for check if the result contains Merchant World solution
ResultGUI responseData
(NULL = not present because of a response without GUI)
ResultPrint[] printData()
(0 length array if no data, >0 if data collected)
Response
- boolean isValid(): returner true if the transaction has been accepted otherwise return false.
- String responseCode(): return the EFT receipt response code (see label guidelines);
- String transactionIdentifier(): return the unique identifier used by EFT operation;
- String referenceNumber(): return the reference for the transaction;
- String authorizationCode(): return the authorization code for the transaction;
- String responseMessage(): return the detailed message sent from EFT processor.
*/
}
