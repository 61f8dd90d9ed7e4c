package com.solsaza.eft.protocol.structures;

/**
 * Declares no fields or methods and does not extend EftStructure. The text below describes print
 * data returned by the terminal, and nothing in this class is sent. On the request side,
 * ConditionOption.C7_PrintData in EftStructure writes '3' into the first MSG_OPTIONS digit. DCC
 * uses that same digit, so setting both keeps only whichever was set last.
 */
public class EftPrintDataStructure {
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
1.1.1. Conditional field declaration
Options RFND Description
3 Field Name
Date + time required for hotel application.
Optional field:
na Only Check in date
na Check in + Check out
AM202358.PIC03 AM202358.PIC04
AM200304.PIC03 AM200304.PIC04
page 21 of 29
ROOM NUMBER AN From 1 to 10 alphanumeric chars
CHECK IN DATE N8 YYYYMMDD
CHECK OUT DATE N8 YYYYMMDD
Compulsory if country code <> “000”.
7 No more data. Only print data bean response.
8 Field Name
Cashier sending data DCC.
CASHIER NUM. AN From 1 to 4 alphanumeric chars
TILL NUMBER AN From 1 to 5 alphanumeric chars
INVOICE N From 1 to 6 alphanumeric chars
INVOICE CUM. N From 1 to 8 alphanumeric chars
9 Numeric
- Code “000” => DCC transaction not allowed
- Other:
RFND Currency code Formato
ISO4217 destination currency N3 numeric ISO 4217
na In case of Refund used to void the DCC transaction
11 Field Name
Advice processing DCC.
DCC FEE AMOUNT N From 1 to 12 with 2
decimals
DCC AMOUNT N From 1 to 12 with 2
decimals
12 Numeric
- Code “000” => In this case the “with DCC result transaction” have to be send
- Other:
- Code “000” => In this case the “with DCC result transaction” have been successfully sent
-  Other:
1.1.2. Print data blocks description
On / Off Short description Length Note
JSONOBJ_USERI code 4 AN
DATA
01 Terminal/merchant ID 8 N
02 Merchant name 25 AN
3.0 - Sale operation
03 Merchant address 25 AN
04 Merchant address 2 25 AN
05 Merchant address 3 25 AN
06 Merchant address 4 25 AN
10 Checkin date and time 20 AN
11 Checkout date and time 20 AN
12 Room number 5 AN
15 EMV Card holder 25 AN
16 EMV Card number 20 AN
20 EMV AID terminal 16 H
21 EMV TVR 10 H
22 EMV TSI 4 H
23 EMV Application profile 4 H
24 EMV Compatible card application ID 4 AN
25 EMV SC offset 4 H
26 Loyalty Card number 20 AN
27 CDV result 1 AN
28 Card logo/type 10 AN
40 Customer voucher copy 0 -
41 Merchant voucher copy 0 -
42 Single short voucher copy 0 -
50 Bar code 50 AN
51 Messaggio strutturato 25 AN
52 Informazione aggiuntive (clip) 25 AN
54 Increased earn rate data 0 List
LIST_INCREE 1 - 0-n
ASED_EARN_ DATA
RATE
3 Reward type 1 AN
4 Credit reward type 11 AN
5 Earn rate card number 20 AN
56 Tokenization data 0 List
LIST_TOKEN 1 - 0-n
IZATION
1 Customer account ID 15 AN account ID card
(provided by cashier
system)
AM202358.PIC05
AM200304.PIC05
page 22 of 29
2 Account ID 20 AN account ID card
3 CDV result 1 AN Codes: “M”, “N”, “P”, “S”, “U”
(ref. “3.0 CDV.doc”)
4 Card type 2 AN Codes: “VI”,”MC”,”AX”,”DC”,”MA”,”MU”
(all POS standard codes)
5 Expiration date 4 N Dates format: MM/YY
6 Masqueraded PAN 19 N Masqueraded PAN format: 4
numbers “*” 9 numbers “*” 4
numbers : JSONOBJ_PRINT.001. NNNN.00000000.
000.NNNN
7 Name on Card 25 AN not present if not sent in payload
58 Go4more special earn rate products 0 LIST_GO4MORE
LIST_GO4MO 1 - 0-n
RE
1 Product code 3 AN Codes: “COL”, “NIS”, “PEN”, “CAR”, “AUP”, “BAY”, “CCL”, “CHE”, “LGC”, “LOR”,
“MAR”, “OEN”, “DET”, “ALT”, “ANT”, “AUT”, “SPA”, “SPE”, “SPI”
(Chevron & Gas Credit earn rates use “CHE” code)
2 Card digits 4 N Numeric digits, e.g. 1234

Extra info
# for products where there is no digitable card (Chevron & Gas Credit earn rates) print data will
contain the Past Loyalty Number
# for spirits products if there is no card to key Go4more request product and total purchase
volume by using the Increase Earn Data
Response
o Response data (one or more) but in any case only a String
page 23 of 29
Response fields:
- String print: Return the complete string with the printable information
- isValid: this field is not present and it has always to be taken as a valid operation; the only
response given by this page has the aim of send to the POS information for the printout.
The class return on this page is used only for the print part so the Response block is left
blank to be compliant with what is required here.
---THIS STRUCTURE WILL BE ONLY RETURN OBJS


*/

}
