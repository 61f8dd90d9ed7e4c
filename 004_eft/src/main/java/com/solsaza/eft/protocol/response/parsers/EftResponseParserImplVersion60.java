/*
 * Turns one pipe-delimited response string from the payment terminal into an EftResponse. It
 * splits the text into segments, finds the message type and code, and hands the segments to a
 * parser for that type and code. Each parser walks the segments in a fixed order with one running
 * index. It stores segment i under the next expected EftField through safeFieldAdd, which advances
 * only while segments remain, so a short message leaves its trailing fields unset.
 * Transaction-style replies carry a MSG_OPTIONS segment whose characters decide which optional
 * field groups follow, and the group helpers take and return the shared index. A type and code
 * pair with no parser gives a response that holds only the fleet-presence flag.
 */
package com.solsaza.eft.protocol.response.parsers;

import static com.solsaza.eft.protocol.EftField.*;

import com.solsaza.eft.protocol.EftField;
import com.solsaza.eft.protocol.EftResponse;
import com.solsaza.eft.protocol.EftResponseImpl;
import com.solsaza.eft.protocol.EftResponseParser;

/**
 * Has no instance fields and every parse call builds its own EftResponseImpl, so one instance can
 * parse any number of responses in turn without carrying anything between them.
 */
public class EftResponseParserImplVersion60 implements EftResponseParser {

  /**
   * Total character count of the raw response string, not a segment count; only at this exact
   * length does parse consider that type and code may sit one segment earlier.
   */
  private static final int LENGTH_CONNECTION_RESPONSE = 18;
  /**
   * parse uses this total string length to tell a wait-on-host reply from a hold-on reply, because
   * both carry type 810 and code 01.
   */
  private static final int LENGTH_WAITH_ON_HOST_RESPONSE = 22;
  /**
   * Total string length that selects the hold-on parser for 810/01; any other length with 810/01
   * matches neither branch and falls through to the default response.
   */
  private static final int LENGTH_HOLD_ON_RESPONSE = 31;
  /**
   * Stored as TIME_OUT on every hold-on response, because parseHoldOn reads no timeout segment
   * from the message.
   */
  private static final String HOLD_ON_TIMEOUT = "30";

  /**
   * Expects a non-null string; the type and code are read by direct array indexing, so a string
   * with too few pipe-separated segments for the chosen positions throws
   * ArrayIndexOutOfBoundsException before any dispatch.
   */
  @Override
  public EftResponse parse(String responseStr) {
    // The limit of -1 keeps trailing empty segments, so "A|B|" gives three elements instead of
    // two; without it, empty fields at the end would vanish and the per-message parsers would
    // store fewer fields.
    String[] partsArray = responseStr.split("\\|", -1);

    String msgType;
    String msgCode;

    // Only an 18-character response gets the two-layout check; with any other length, segments 2
    // and 3 are taken as type and code.
    if (responseStr.length() == LENGTH_CONNECTION_RESPONSE) {
      // A six-character segment 1 is taken as a session id, pushing type and code to segments 2
      // and 3; otherwise they sit at 1 and 2, e.g. "0018|810|00|ABCDEF" has segment 1 "810" (three
      // characters), so type is "810" and code is "00".
      if (partsArray[1].length() == 6) {
        msgType = partsArray[2];
        msgCode = partsArray[3];
      } else {
        msgType = partsArray[1];
        msgCode = partsArray[2];
      }
    } else {
      // The usual layout is LENGTH, SESSION_ID, MSG_TYPE, MSG_CODE, which every parser below
      // except the connection one assumes.
      msgType = partsArray[2];
      msgCode = partsArray[3];
    }

    // The checks run in order and the first match returns, so putting a broad test such as an
    // endsWith one above an exact one would change which parser a message reaches.
    if (msgType.equals("810") && msgCode.equals("00")) { // connection response
      return parseConnectionResponse(partsArray);
    }

    // Type 810 with code 01 reaches a parser only at one of the two exact lengths; at any other
    // length it matches none of the checks below and gets the default response.
    if (msgType.equals("810") && msgCode.equals("01") && responseStr.length() == LENGTH_WAITH_ON_HOST_RESPONSE) { // wait for host result
      return parseWaitOnHost(partsArray);
    }

    if (msgType.equals("810") && msgCode.equals("01") && responseStr.length() == LENGTH_HOLD_ON_RESPONSE) { // hold on
      return parseHoldOn(partsArray);
    }

    // Merchant info, version info and echo share type 810 but have their own codes, so the string
    // length plays no part here.
    if (msgType.equals("810") && msgCode.equals("10")) { // get merchant info
      return parseMerchantInfo(partsArray);
    }

    if (msgType.equals("810") && msgCode.equals("40")) { // get version info
      return parseVersionInfo(partsArray);
    }

    if (msgType.equals("810") && msgCode.equals("80")) { // echo
      return parseEcho(partsArray);
    }

    // Cancel replies are the only type 830 messages handled; any other 830 code falls through to
    // the default response.
    if (msgType.equals("830") && msgCode.equals("00")) { // cancel
      return parseCancel(partsArray);
    }

    // Codes 00, 10, 40, 80 and 90 under type 110 each pick a pre-authorization layout; they differ
    // in which optional groups and trailing fields they read.
    if (msgType.equals("110") && msgCode.equals("00")) { // normal pre authorization
      return parseNormalPreAuthorization(partsArray);
    }

    if (msgType.equals("110") && msgCode.equals("10")) { // one tap pre authorization
      return parseOneTapPreAuthorization(partsArray);
    }

    if (msgType.equals("110") && msgCode.equals("40")) { // smart pre authorization
      return parseSmartPreAuthorization(partsArray);
    }

    if (msgType.equals("110") && msgCode.equals("80")) { // pre authorization compleation
      return parsePreAuthCompleation(partsArray);
    }

    if (msgType.equals("110") && msgCode.equals("90")) { // one tap pre authorization compleation
      return parseOneTapPreAuthCompleation(partsArray);
    }

    // Sale and refund match exact codes; the three void checks below match only on the last
    // character of the code.
    if (msgType.equals("210") && msgCode.equals("00")) { // sale
      return parseSale(partsArray);
    }

    if (msgType.equals("210") && msgCode.equals("20")) { // refund
      return parseRefund(partsArray);
    }

    // Any 210 code ending in "2", such as "02" or "12", is parsed as a void; "00" and "20" end in
    // "0", so they never reach these suffix checks even apart from their order.
    if (msgType.equals("210") && msgCode.endsWith("2")) { // void
      return parseVoid(partsArray);
    }
    // Codes ending in "3" under type 210, such as "03", go to the loyalty void layout.
    if (msgType.equals("210") && msgCode.endsWith("3")) { // loyalty void
      return parseLoyaltylVoid(partsArray);
    }

    // Codes ending in "4" under type 210 use the full void layout, which reads no options segment.
    if (msgType.equals("210") && msgCode.endsWith("4")) { // full void
      return parseFullVoid(partsArray);
    }

    // Reconciliation (code 00) and full reconciliation (code 20) differ only in the
    // RECONCILIATION_MODE and BATCH_TOTALS segments the latter reads.
    if (msgType.equals("510") && msgCode.equals("00")) { // reconciliation
      return parseReconciliation(partsArray);
    }

    if (msgType.equals("510") && msgCode.equals("20")) { // full reconciliation
      return parseFullReconciliation(partsArray);
    }

    // Type 610 covers print data, transaction details and regular receipt, selected by code 00, 20
    // and 40.
    if (msgType.equals("610") && msgCode.equals("00")) { // print data
      return parsePrintData(partsArray);
    }

    if (msgType.equals("610") && msgCode.equals("20")) { // get transaction details
      return parseGetTransactionDetails(partsArray);
    }

    if (msgType.equals("610") && msgCode.equals("40")) { // regular receipt
      return parseRegReceipt(partsArray);
    }

    // Control replies are type 670 with code 00; other 670 codes get the default response.
    if (msgType.equals("670") && msgCode.equals("00")) { // control
      return parseControl(partsArray);
    }

    // A single resend reply (type 630) and the "next transaction" step of a resend-all sequence
    // (650/10) share one field layout.
    if (msgType.equals("630") && msgCode.equals("00")) { // RESEND - one transaction
      return parseResendOne(partsArray);
    }

    // The resend-all exchange uses type 650 with code 00 to start, 10 for each transaction and 20
    // to finish; each reply is parsed on its own, with no state kept between them.
    if (msgType.equals("650") && msgCode.equals("00")) { // RESEND - starting resend all
      return parseStartResend(partsArray);
    }

    if (msgType.equals("650") && msgCode.equals("10")) { // RESEND - next transaction
      return parseResendNext(partsArray);
    }

    if (msgType.equals("650") && msgCode.equals("20")) { // RESEND - resend all txns finished
      return parseFinishResend(partsArray);
    }

    // No parser matched, so the response keeps whatever detectTaxiFleetClub sets; if segment 1 is
    // not a "msgType" key-value pair, it stays empty.
    EftResponseImpl eftResponse = new EftResponseImpl();
    detectTaxiFleetClub(partsArray, eftResponse);
    return eftResponse;
  }

  /**
   * Reads type and code at segments 1 and 2 with SESSION_ID after them, unless segment 1 is a
   * six-character session id, in which case SESSION_ID comes right after LENGTH as elsewhere.
   */
  private EftResponse parseConnectionResponse(String[] partsArray) {
    // The six-character test below repeats the one in parse, so the stored fields line up with the
    // type and code parse used to get here.
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    // The length guard keeps a one-segment array from throwing; without segment 1 the code takes
    // the layout with SESSION_ID after MSG_CODE.
    boolean sessionFirst = partsArray.length > 1 && partsArray[1].length() == 6;
    if (sessionFirst) {
      index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    }
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    if (!sessionFirst) {
      index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    }

    return eftResponse;
  }

  /**
   * Reads the common four header fields, then the timeout supplied by the terminal as the fifth
   * segment.
   */
  private EftResponse parseWaitOnHost(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, TIME_OUT);

    return eftResponse;
  }

  /**
   * Unlike the wait-on-host reply, the fifth segment here is the terminal id, and the timeout
   * comes from the constant set below.
   */
  private EftResponse parseHoldOn(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    // Set after all reads, so it does not move the running index; an earlier TIME_OUT value cannot
    // exist because no segment is read into it.
    eftResponse.set(TIME_OUT, HOLD_ON_TIMEOUT);

    return eftResponse;
  }

  /**
   * Reads a fixed run of twelve fields with no options segment; a shorter message leaves the last
   * fields unset instead of failing.
   */
  private EftResponse parseMerchantInfo(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, MERCHANT_NAME);
    index = safeFieldAdd(eftResponse, partsArray, index, ADDRESS);
    index = safeFieldAdd(eftResponse, partsArray, index, POSTAL_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, TOWN);
    index = safeFieldAdd(eftResponse, partsArray, index, VAT_REG_NO);
    index = safeFieldAdd(eftResponse, partsArray, index, MCC);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);

    return eftResponse;
  }

  /**
   * RESPONSE_CODE comes last here, after the three echo fields, while most other layouts put it
   * right after MSG_CODE.
   */
  private EftResponse parseEcho(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, ECHO_TEXT);
    index = safeFieldAdd(eftResponse, partsArray, index, ECHO_TID);
    index = safeFieldAdd(eftResponse, partsArray, index, ECHO_APP_VERSION);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);

    return eftResponse;
  }

  /**
   * Only the header and the response code are read; any extra segments are ignored.
   */
  private EftResponse parseCancel(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);

    return eftResponse;
  }

  /**
   * The ECR id precedes the response code in this layout.
   */
  private EftResponse parseControl(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);

    return eftResponse;
  }

  /**
   * Fifteen fixed fields, ending with the ECR token and the ECR-side payment id; RESEND_STATUS
   * sits between the authorization code and the transaction time.
   */
  private EftResponse parseResendOne(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESEND_STATUS);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, SIGNATURE);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * The start reply carries the total transaction count, which a caller can use to know how many
   * "next" replies to expect.
   */
  private EftResponse parseStartResend(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, TOTAL_TXNS_COUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, RESEND_STATUS);

    return eftResponse;
  }

  /**
   * Same field order as parseResendOne, so a change to one layout must be made to both to keep
   * them in step.
   */
  private EftResponse parseResendNext(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESEND_STATUS);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, SIGNATURE);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Holds the ECR id and the final resend status after the header.
   */
  private EftResponse parseFinishResend(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, RESEND_STATUS);

    return eftResponse;
  }

  /**
   * Only the four header fields are stored; any payload segments after MSG_CODE are not read.
   */
  private EftResponse parseVersionInfo(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);

    return eftResponse;
  }

  /**
   * Stores the header and the response code; anything after is ignored.
   */
  private EftResponse parseRegReceipt(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);

    return eftResponse;
  }

  /**
   * After twelve fixed fields, the options segment decides which optional groups follow; each
   * helper reads its group at the current index and returns where the next field starts.
   */
  private EftResponse parseNormalPreAuthorization(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    // A missing options segment yields an empty string, which is still stored, so MSG_OPTIONS is
    // set on every pre-authorization response, even a truncated one.
    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    // The index moves past the options slot even when it was missing; safeFieldAdd checks bounds,
    // so going one past the end only leaves the later fields unset.
    index += 1;
    // Padding to four characters lets charAt(0) to charAt(3) run without bounds errors; e.g. "1"
    // becomes "1   ", which selects DCC only.
    msgOptions = String.format("%-4s", msgOptions);

    // Character 0 chooses between the full DCC group ('1', five segments) and the short one ('2',
    // three segments); it cannot be both.
    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    // Groups are read in wire order, not character order, so installment (character 3) comes
    // before loyalty (character 1); e.g. options "1603" read DCC, then installment, then loyalty,
    // 14 segments in all.
    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    // The terminal id follows whatever optional groups were present, so its position depends on
    // the options; a wrong options reading shifts every field from here on.
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    // Thirteen merchant and card detail fields sit between the terminal id and the token.
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);

    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    return eftResponse;
  }

  /**
   * Same field order and option handling as the normal pre-authorization, including the merchant
   * detail block.
   */
  private EftResponse parseOneTapPreAuthorization(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    return eftResponse;
  }

  /**
   * This layout has no REFERENCE_NUMBER, and character 2 equal to '2' adds the two smart pre-auth
   * reference fields; no installment, loyalty or merchant detail block is read.
   */
  private EftResponse parseSmartPreAuthorization(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    // The smart pre-auth group is read after any DCC group, so options "1 2 " read five DCC
    // segments and then the ECR and EFT reference numbers.
    if (msgOptions.charAt(2) == '2') {
      index = setSmartPreAuthField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);

    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    return eftResponse;
  }

  /**
   * Matches the normal pre-authorization up to TLV_DATA, then reads four trailing fields with the
   * payment ids, payable amount and transaction time.
   */
  private EftResponse parsePreAuthCompleation(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Same as the completion layout above; the two methods must stay identical for codes 80 and 90
   * to parse alike.
   */
  private EftResponse parseOneTapPreAuthCompleation(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Sale is the only layout here where character 2 equal to '1' adds a tip amount, read before any
   * DCC group.
   */
  private EftResponse parseSale(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;

    // Short or missing options are padded with spaces so no optional group is selected.
    msgOptions = String.format("%-4s", msgOptions);

    // The tip comes first among the optional groups, so options "1 1 " read the tip and then five
    // DCC segments.
    if (msgOptions.charAt(2) == '1') {
      index = setTripProcessingField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);
    // The GO4MORE products segment sits between TLV_DATA and the trailing payment fields, shifting
    // those four by one compared with the pre-authorization completion layout.
    index = safeFieldAdd(eftResponse, partsArray, index, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Character 0 is checked only for '2' here, so the three-segment DCC group is the only DCC form
   * read for refunds.
   */
  private EftResponse parseRefund(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }

    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);
    index = safeFieldAdd(eftResponse, partsArray, index, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Void replies carry no card, amount or options fields; after the reference number the terminal
   * id and token come straight away.
   */
  private EftResponse parseVoid(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);
    index = safeFieldAdd(eftResponse, partsArray, index, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * No AMOUNT segment precedes the options here, so MSG_OPTIONS is the twelfth segment, and only
   * installment and loyalty groups can follow it.
   */
  private EftResponse parseLoyaltylVoid(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }
    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);
    index = safeFieldAdd(eftResponse, partsArray, index, GO4MORE_SPECIAL_EARN_RATE_PRODUCTS);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Reads a fixed list with no options segment, so no optional groups are ever expected in a full
   * void reply.
   */
  private EftResponse parseFullVoid(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT_PAYABLE);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_DATETIME);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID_ECR);

    return eftResponse;
  }

  /**
   * Batch totals follow the batch number, then the terminal id and TLV data.
   */
  private EftResponse parseReconciliation(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NET_AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_ORIGINAL_AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_TOTAL_COUNTER);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    return eftResponse;
  }

  /**
   * RECONCILIATION_MODE is read right after the batch number, shifting the amounts by one compared
   * with the plain reconciliation layout.
   */
  private EftResponse parseFullReconciliation(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, RECONCILIATION_MODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NET_AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_ORIGINAL_AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_TOTAL_COUNTER);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_TOTALS);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, TLV_DATA);

    return eftResponse;
  }

  /**
   * The options segment comes right after the header; only character 0 equal to '3' adds a
   * printing result before the terminal id.
   */
  private EftResponse parsePrintData(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);
    if (msgOptions.charAt(0) == '3') {
      index = safeFieldAdd(eftResponse, partsArray, index, PRINTING_RESULT);
    }
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);

    return eftResponse;
  }

  /**
   * Twenty fixed fields, including hotel, rental and till data, come before the options segment,
   * and all six optional groups can follow.
   */
  private EftResponse parseGetTransactionDetails(String[] partsArray) {
    EftResponseImpl eftResponse = new EftResponseImpl();
    int index = 0;

    index = safeFieldAdd(eftResponse, partsArray, index, LENGTH);
    index = safeFieldAdd(eftResponse, partsArray, index, SESSION_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, MSG_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, RESPONSE_CODE_MESSAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_TYPE);
    index = safeFieldAdd(eftResponse, partsArray, index, ACCOUNT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AUTHORIZATION_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, BATCH_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, ROOM_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, CHECKIN_DATE);
    index = safeFieldAdd(eftResponse, partsArray, index, CHECKOUT_DATE);
    index = safeFieldAdd(eftResponse, partsArray, index, AGREEMENT_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, AGREEMENT_DATE);
    index = safeFieldAdd(eftResponse, partsArray, index, CASHIER_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, TILL_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, INVOICE_NUMBER);

    String msgOptions = safeFieldRetrive(partsArray, index, MSG_OPTIONS);
    eftResponse.set(MSG_OPTIONS, msgOptions);
    index += 1;
    msgOptions = String.format("%-4s", msgOptions);

    // Character 2 selects either the tip ('1') or the smart pre-auth references ('2'), never both,
    // and either is read before any DCC group.
    if (msgOptions.charAt(2) == '1') {
      index = setTripProcessingField(eftResponse, partsArray, index);
    }
    if (msgOptions.charAt(2) == '2') {
      index = setSmartPreAuthField(eftResponse, partsArray, index);
    }
    if (msgOptions.charAt(0) == '1') {
      index = setDCC(eftResponse, partsArray, index);
    }
    if (msgOptions.charAt(0) == '2') {
      index = setDCCForRefundOnly(eftResponse, partsArray, index);
    }
    if (msgOptions.charAt(3) == '3') {
      index = setInstallmentField(eftResponse, partsArray, index);
    }
    if (msgOptions.charAt(1) == '6') {
      index = setLoyaltyField(eftResponse, partsArray, index);
    }

    // After the terminal id come the merchant detail block and the ECR and payment ids; unlike the
    // sale layout there is no TLV_DATA.
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_TERMINAL_ID);

    index = setFieldForProtocolversion17OrAbove(eftResponse, partsArray, index);
    index = safeFieldAdd(eftResponse, partsArray, index, TOKEN);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, UNIQUE_PAYMENT_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, SIGNATURE);
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_TOKEN);

    return eftResponse;
  }

  /**
   * Reads five loyalty segments from the given index and returns the index just past them, or a
   * smaller value if the array ends first.
   */
  private int setLoyaltyField(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, EARNED);
    index = safeFieldAdd(eftResponse, partsArray, index, BALANCE);
    index = safeFieldAdd(eftResponse, partsArray, index, DISCOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, REDEMPTION);
    index = safeFieldAdd(eftResponse, partsArray, index, BONUS_POOL_BLOCK);
    return index;
  }

  /**
   * Four installment segments: bank, acquirer and the two installment counts.
   */
  private int setInstallmentField(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, BANK_ID);
    index = safeFieldAdd(eftResponse, partsArray, index, ACQUIRER_NAME);
    index = safeFieldAdd(eftResponse, partsArray, index, NUMBER_OF_INSTALLMENTS);
    index = safeFieldAdd(eftResponse, partsArray, index, NUMBER_OF_POSTDATE_INSTALLMENTS);
    return index;
  }

  /**
   * Reads the five DCC segments: foreign amount, currency, rate, markup and rate date.
   */
  private int setDCC(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, FOREIGN_AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, FOREIGN_CURRENCY_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, EXCHANGE_RATE_INCLUDING_MARKUP);
    index = safeFieldAdd(eftResponse, partsArray, index, DCC_MARKUP_PERCENTAGE);
    index = safeFieldAdd(eftResponse, partsArray, index, DCC_EXCHANGE_DATE_OF_RATE);
    return index;
  }

  /**
   * The first three DCC segments only, without markup percentage or rate date; used when options
   * character 0 is '2'.
   */
  private int setDCCForRefundOnly(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, FOREIGN_AMOUNT);
    index = safeFieldAdd(eftResponse, partsArray, index, FOREIGN_CURRENCY_CODE);
    index = safeFieldAdd(eftResponse, partsArray, index, EXCHANGE_RATE_INCLUDING_MARKUP);
    return index;
  }

  /**
   * A single segment, stored as TIP_AMOUNT; returns index + 1 when present.
   */
  private int setTripProcessingField(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, TIP_AMOUNT);
    return index;
  }

  /**
   * Two reference numbers, ECR then EFT, in that order.
   */
  private int setSmartPreAuthField(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, ECR_REFERENCE_NUMBER);
    index = safeFieldAdd(eftResponse, partsArray, index, EFT_REFERENCE_NUMBER);
    return index;
  }

  /**
   * Reads a block of thirteen merchant, device and card detail fields in fixed order; the callers
   * place it after EFT_TERMINAL_ID and before TOKEN.
   */
  private int setFieldForProtocolversion17OrAbove(EftResponseImpl eftResponse, String[] partsArray, int index) {
    index = safeFieldAdd(eftResponse, partsArray, index, MID);
    index = safeFieldAdd(eftResponse, partsArray, index, SN);
    index = safeFieldAdd(eftResponse, partsArray, index, MERCHANT_NAME);
    index = safeFieldAdd(eftResponse, partsArray, index, ADDRESS);
    index = safeFieldAdd(eftResponse, partsArray, index, CITY);
    index = safeFieldAdd(eftResponse, partsArray, index, PHONE);
    index = safeFieldAdd(eftResponse, partsArray, index, APPLICATION_NAME);
    index = safeFieldAdd(eftResponse, partsArray, index, CARD_EXPIRY_DATE);
    index = safeFieldAdd(eftResponse, partsArray, index, POS_APPLICATION_VERSION);
    index = safeFieldAdd(eftResponse, partsArray, index, PAYMENT_SPECS);
    index = safeFieldAdd(eftResponse, partsArray, index, AID);
    index = safeFieldAdd(eftResponse, partsArray, index, TC);
    index = safeFieldAdd(eftResponse, partsArray, index, TRANSACTION_TYPE);
    return index;
  }

  /**
   * Stores partsArray[index] under field and returns index + 1, or returns index unchanged when it
   * is out of range; e.g. with five segments, index 4 stores the fifth and returns 5, and every
   * later call returns 5 and stores nothing.
   */
  private int safeFieldAdd(EftResponseImpl eftResponse, String[] partsArray, int index, EftField field) {
    if (partsArray == null) {
      return index;
    }
    // Only an upper bound is checked; the callers start at 0 and only add, so the index is never
    // negative.
    if (index < partsArray.length) {
       eftResponse.set(field, partsArray[index]);
       index += 1;
    }
    return index;
  }

  /**
   * Gives the segment at index, or an empty string when the array is null or too short, so the
   * options padding always has a string to work on.
   */
  private String safeFieldRetrive(String[] partsArray, int index, EftField field) {
    if (partsArray == null) {
      return "";
    }
    if (index < partsArray.length) {
      return partsArray[index];
    }
    return "";
  }

  /**
   * Marks the response as a taxi fleet club one when the second segment is a "msgType" key-value pair.
   * @param partsArray array of segments from API response
   * @param eftResponse response object that we are going to enriching with fleet club data
   */
  private void detectTaxiFleetClub(String[] partsArray, EftResponseImpl eftResponse) {
    // Requires at least three segments and a colon in segment 1; splitting with -1 keeps an empty
    // value, so "msgType:" still yields two parts and sets the flag, while "msgType:a:b" yields
    // three and does not.
    if (partsArray.length > 2 && partsArray[1].contains(":")) {
      String[] keyValue = partsArray[1].split("\\:", -1);
      if (keyValue.length == 2 && keyValue[0].equals("msgType")) {
        eftResponse.set(FLEET_PRESENCE, "1");
      }
    }
  }

}
