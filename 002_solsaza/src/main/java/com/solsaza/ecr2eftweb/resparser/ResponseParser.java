/*
 * Turns raw pinpad response strings into typed response structures. parse first asks
 * parseConnectionResponse whether the text is a connection reply, and only falls through to its
 * own dispatch when that returns null. Both paths wrap the text in start and end markers, split it
 * on pipes, pick the message type and code, and fill an ordered value list: globalParse or the
 * connection loop walks a DescribeStructure and emits one value or null per described field.
 * isIntersected decides whether msgOptions-dependent fields are kept. parseWait recognises wait
 * messages from their raw length, and parseTagBuffer delegates to TagBuffer decoding.
 */
package com.solsaza.ecr2eftweb.resparser;

import com.solsaza.ecr2eftweb.exceptions.ParseResponseException;
import com.solsaza.ecr2eftweb.fleet.TagBuffer;
import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;
import com.solsaza.ecr2eftweb.structures.FieldStructure;
import com.solsaza.ecr2eftweb.structures.FieldType;
import com.solsaza.ecr2eftweb.structures.response.ConnectionResponse;
import com.solsaza.ecr2eftweb.structures.response.ControlResponse;
import com.solsaza.ecr2eftweb.structures.response.FullReconciliationResponse;
import com.solsaza.ecr2eftweb.structures.response.FullVoidResponse;
import com.solsaza.ecr2eftweb.structures.response.GetTransactionDetailsResponse;
import com.solsaza.ecr2eftweb.structures.response.HoldOn;
import com.solsaza.ecr2eftweb.structures.response.LoyaltyVoidResponse;
import com.solsaza.ecr2eftweb.structures.response.MerchantInfoResponse;
import com.solsaza.ecr2eftweb.structures.response.NormalPreAutorizationResponse;
import com.solsaza.ecr2eftweb.structures.response.OneTapPreAuthCompletionResponse;
import com.solsaza.ecr2eftweb.structures.response.OneTapPreAutorizationResponse;
import com.solsaza.ecr2eftweb.structures.response.PreAuthCompletionResponse;
import com.solsaza.ecr2eftweb.structures.response.PrintDataResponse;
import com.solsaza.ecr2eftweb.structures.response.ReconciliationResponse;
import com.solsaza.ecr2eftweb.structures.response.RefundResponse;
import com.solsaza.ecr2eftweb.structures.response.RefundTaxResponse;
import com.solsaza.ecr2eftweb.structures.response.RegReceiptResponse;
import com.solsaza.ecr2eftweb.structures.response.ResendOneResponse;
import com.solsaza.ecr2eftweb.structures.response.SaleResponse;
import com.solsaza.ecr2eftweb.structures.response.SaleTaxResponse;
import com.solsaza.ecr2eftweb.structures.response.SmartPreAutorizationResponse;
import com.solsaza.ecr2eftweb.structures.response.VoidResponse;
import com.solsaza.ecr2eftweb.structures.response.VoidTaxResponse;
import com.solsaza.ecr2eftweb.structures.response.WaitOnHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * DEPRECATED
 */
@Deprecated
@Component
public class ResponseParser implements iResponseParser {

    /*
     *
     * RESPONSES
     *
     */


    @Override
    public Ecr2EftStructure parse(String response) {
        // A non-null result means the text was a connection reply; that helper wraps its own copy
        // of the text, so the response here is still unwrapped.
        ConnectionResponse res = parseConnectionResponse(response);
        if(res != null) {
            return res;
        }

        // Wrapping makes index 0 "start" and the last index "end", so the first wire part sits at
        // index 1 and the fields run up to the element before "end".
        response = addRow(response);

        List<String> rList = new ArrayList<>();

        // The limit of -1 keeps trailing empty strings, so empty fields still occupy a slot and
        // field positions stay aligned with the describe structure.
        String[] partsArray = response.split("\\|", -1);

        // The list starts with the wire part at index 2 and then the message code, followed by one
        // entry per described field.
        rList.add(partsArray[2]);

        // Fields start after the code and stop before the "end" marker; for
        // "start|A|B|210|00|x|y|end" this yields [x, y].
        String[] fieldsArray = Arrays.copyOfRange(partsArray, 5, partsArray.length - 1);

        String msgType = partsArray[3];
        String msgCode = partsArray[4];
        rList.add(msgCode);

        // The codes 00, 10, 20 and 30 end in 0, so they never collide with the endsWith checks
        // below, which match any code ending in 2, 5, 4 or 3.
        if (msgType.equals("210") && msgCode.equals("00"))
            return new SaleResponse(globalParse(fieldsArray, rList, DescribeStructure.SALE_RESPONSE));

        if (msgType.equals("210") && msgCode.equals("10"))
            return new SaleTaxResponse(globalParse(fieldsArray, rList, DescribeStructure.SALE_TAX_RESPONSE));

        if (msgType.equals("210") && msgCode.equals("20"))
            return new RefundResponse(globalParse(fieldsArray, rList, DescribeStructure.REFUND_RESPONSE));

        if (msgType.equals("210") && msgCode.equals("30"))
            return new RefundTaxResponse(globalParse(fieldsArray, rList, DescribeStructure.REFUND_TAX_RESPONSE));

        if (msgType.equals("210") && msgCode.endsWith("2"))
            return new VoidResponse(globalParse(fieldsArray, rList, DescribeStructure.VOID_RESPONSE));

        if (msgType.equals("210") && msgCode.endsWith("5"))
            return new VoidTaxResponse(globalParse(fieldsArray, rList, DescribeStructure.VOID_TAX_RESPONSE));

        if (msgType.equals("210") && msgCode.endsWith("4"))
            return new FullVoidResponse(globalParse(fieldsArray, rList, DescribeStructure.FULL_VOID_RESPONSE));

        if (msgType.equals("210") && msgCode.endsWith("3"))
            return new LoyaltyVoidResponse(globalParse(fieldsArray, rList, DescribeStructure.LOYALTY_VOID_RESPONSE));

        if (msgType.equals("510") && msgCode.equals("00"))
            return new ReconciliationResponse(globalParse(fieldsArray, rList, DescribeStructure.RECONCILIATION_RESPONSE));

        if (msgType.equals("510") && msgCode.equals("20"))
            return new FullReconciliationResponse(globalParse(fieldsArray, rList, DescribeStructure.FULL_RECONCILIATION_RESPONSE));

        if (msgType.equals("810") && msgCode.equals("10"))
            return new MerchantInfoResponse(globalParse(fieldsArray, rList, DescribeStructure.MERCHANT_INFO_RESPONSE));

        /*
         *
		 * PreAutorization
		 *
		 */

        if (msgType.equals("110") && msgCode.equals("00"))
            return new NormalPreAutorizationResponse(globalParse(fieldsArray, rList, DescribeStructure.NORMAL_PREAUTHORIZATION_RESPONSE));

        if (msgType.equals("110") && msgCode.equals("10"))
            return new OneTapPreAutorizationResponse(globalParse(fieldsArray, rList, DescribeStructure.ONETAP_PREAUTHORIZATION_RESPONSE));

        if (msgType.equals("110") && msgCode.equals("40"))
            return new SmartPreAutorizationResponse(globalParse(fieldsArray, rList, DescribeStructure.SMART_PREAUTHORIZATION_RESPONSE));

        if (msgType.equals("110") && msgCode.equals("80"))
            return new PreAuthCompletionResponse(globalParse(fieldsArray, rList, DescribeStructure.PRE_AUTH_COMPLETION_RESPONSE));

        if (msgType.equals("110") && msgCode.equals("90"))
            return new OneTapPreAuthCompletionResponse(globalParse(fieldsArray, rList, DescribeStructure.ONETAP_PRE_AUTH_COMPLETION_RESPONSE));

		/*
         *
		 * UTILITY MESSAGES
		 *
		 */


        if (msgType.equals("610") && msgCode.equals("00"))
            return new PrintDataResponse(globalParse(fieldsArray, rList, DescribeStructure.PRINT_DATA_RESPONSE));

        if (msgType.equals("610") && msgCode.equals("20"))
            return new GetTransactionDetailsResponse(globalParse(fieldsArray, rList, DescribeStructure.GET_TRANSACTION_DETAILS_RESPONSE));

        if (msgType.equals("810") && msgCode.equals("80"))
            return new GetTransactionDetailsResponse(globalParse(fieldsArray, rList, DescribeStructure.ECHO_RESPONSE));

        if (msgType.equals("610") && msgCode.equals("40"))
            return new RegReceiptResponse(globalParse(fieldsArray, rList, DescribeStructure.REG_RECEIPT_RESPONSE));

        if (msgType.equals("670") && msgCode.equals("00"))
            return new ControlResponse(globalParse(fieldsArray, rList, DescribeStructure.CONTROL_RESPONSE));

        if (msgType.equals("630") && msgCode.equals("00"))
            return new ResendOneResponse(globalParse(fieldsArray, rList, DescribeStructure.RESEND_ONE_RESPONSE));

        // wait messages are recognised by the total length of their leading parts
        if (partsArray[1].length() + partsArray[2].length() + partsArray[3].length() + partsArray[4].length()
                + partsArray[5].length() == 27)
            return new HoldOn(globalParse(fieldsArray, rList, DescribeStructure.HOLD_ON));

        // Both length checks add up the first five wire parts without their separators. A
        // five-part message whose parts total 18 characters is 22 characters long with its four
        // pipes, which matches the raw-length test in parseWait; likewise 27 corresponds to 31.
        if (partsArray[1].length() + partsArray[2].length() + partsArray[3].length() + partsArray[4].length()
                + partsArray[5].length() == 18)
            return new WaitOnHost(globalParse(fieldsArray, rList, DescribeStructure.WAIT_ON_HOST));

        // By now response holds the wrapped text, so the exception carries it with the "start|"
        // and "|end" markers.
        throw new ParseResponseException("Couldn't determine msgType or msgCode", response);

    }


    /**
     * Appends the values of {@code fields} to {@code rList} following the given describe structure.
     * Fields that depend on msgOptions are added only if the corresponding msgOptions byte allows them.
     *
     * @param fields raw field values
     * @param rList list to append to
     * @param response describe structure of the response
     * @return {@code rList}
     */
    private List<String> globalParse(String[] fields, List<String> rList, DescribeStructure response) {

        // Stays empty until a field named msgOptions has been read, so dependent fields can only
        // be kept if msgOptions comes before them in the description.
        String msgOpt = "";
        List<FieldStructure> fs = response.getDescribe();
        // Only positions present in both the description and the received fields are visited;
        // surplus received fields are dropped and missing ones are padded below.
        for (int i = 0; i < Math.min(fs.size(), fields.length); i++) {
            FieldType isMandatory = fs.get(i).getIsMandatory();
            if (!isMandatory.equals(FieldType.MSGOPT)) {
                String name = fs.get(i).getName();
                // The msgOptions value is still appended to the list like any other field; it is
                // only also remembered here.
                if (name.equals("msgOptions"))
                    msgOpt = fields[i];

                if (i < fields.length)
                    rList.add(fields[i]);
                else
                    rList.add(null);
            } else if (isMandatory.equals(FieldType.MSGOPT)) {
                // numByte is a 1-based position in the msgOptions string; with msgOpt "0102" and
                // numByte 2 the character checked is "1", and the field is kept only if 1 is among
                // the allowed values.
                int numByte = fs.get(i)
                        .getMsgOptNumByte();
                Integer[] optValues = fs.get(i)
                        .getMsgOptValue();
                try {
                    if (isIntersected(msgOpt.substring(numByte - 1, numByte), optValues)) {
                        rList.add(fields[i]);
                    } else {
                        rList.add(null);
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    // Reached when msgOptions is shorter than numByte or was never seen, so the
                    // dependent field is recorded as absent rather than failing the parse.
                    rList.add(null);
                }
            }
        }

        // Adds one null per described field that was not received; when more fields arrived than
        // are described the count is negative and nothing is added, so the list always ends with
        // exactly one entry per described field.
        for (int i = 0; i < fs.size() - fields.length; i++) {
            rList.add(null);
        }

        return rList;
    }

    @Override
    public TagBuffer parseTagBuffer(final String response) {
        TagBuffer tb = new TagBuffer();
        try {
            // Any IllegalArgumentException from decoding is rethrown as ParseResponseException
            // together with the raw text.
            tb.decodeTagBuffer(response);
            return tb;
        } catch (IllegalArgumentException e) {
            throw new ParseResponseException(e.getMessage(), response);
        }

    }

    /*
     *
     * HELPER METHODS
     *
     */

    private String addRow(String res) {
        // Guarantees index 0 is never a real part, which is why the parsers start reading at index
        // 1 or later.
        return "start|" + res + "|end";
    }

    private boolean isIntersected(String first, Integer[] second) {
        Set<Integer> firstSet = new HashSet<>();
        try {
            // The input is a single character, so the intersection reduces to checking whether
            // that digit is one of the allowed values.
            firstSet.add(Integer.parseInt(first));
            Set<Integer> secondSet = new HashSet<>(Arrays.asList(second));
            firstSet.retainAll(secondSet);
        } catch (NumberFormatException e) {
            // A non-digit option character counts as not allowed, so the dependent field is
            // treated as absent.
            firstSet.clear();
        }
        return !firstSet.isEmpty();
    }

    /*
     *
     * SPECIAL CASE (CONNECTION RESPONSE)
     *
     */

    private ConnectionResponse parseConnectionResponse(String response) {

        // The reassignment is local; parse still holds the unwrapped text after this returns.
        response = addRow(response);

        List<String> conResponseList = new ArrayList<>();

        String[] partsArray = response.split("\\|", -1);

        // Connection replies are read with the type at index 2 and the code at index 3, one
        // position earlier than parse expects, and the part at index 4 becomes the first list
        // entry.
        conResponseList.add(partsArray[4]);
        String conRespMsgCode = partsArray[3];
        String conRespMsgType = partsArray[2];

        // Any other type and code yields null, which tells parse to continue with its general
        // dispatch.
        if (conRespMsgCode.equals("00") && conRespMsgType.equals("810")) {
            String[] fields = Arrays.copyOfRange(partsArray, 5, partsArray.length - 1);
            conResponseList.add(conRespMsgCode);
            String msgOpt = "";
            List<FieldStructure> fs = DescribeStructure.CONNECTION_RESPONSE.getDescribe();
            // This iterates over the received fields that the description covers. Describe entries
            // beyond them are padded with null afterwards.
            for (int i = 0; i < Math.min(fields.length, fs.size()); i++) {
                if (!fs.get(i).getIsMandatory().equals(FieldType.MSGOPT)) {
                    if (fs.get(i).getName().equals("msgOptions")) {
                        msgOpt = fields[i];
                    }
                    conResponseList.add(fields[i]);
                } else if (fs.get(i).getIsMandatory().equals(FieldType.MSGOPT)) {
                    int numByte = fs.get(i)
                            .getMsgOptNumByte();
                    Integer[] optValues = fs.get(i)
                            .getMsgOptValue();
                    // The length check replaces the exception handling used in globalParse: if
                    // msgOptions is too short or absent, the field becomes null.
                    if (numByte <= msgOpt.length() && isIntersected(msgOpt.substring(numByte - 1, numByte), optValues)) {
                        conResponseList.add(fields[i]);
                    } else {
                        conResponseList.add(null);
                    }
                }
            }

            // Pads missing described fields with null so the list length follows the connection
            // description.
            for (int i = 0; i < fs.size() - fields.length; i++) {
                conResponseList.add(null);
            }

            return new ConnectionResponse(conResponseList);
        }
        return null;
    }

    @Override
    public Ecr2EftStructure parseWait(String response) {
        // The raw text is split without start and end markers, so here index 1 is the second wire
        // part.
        String[] partsArray = response.split("\\|", -1);

        try {
            // The total length includes the pipes, and the colon test keeps out texts of the same
            // length that contain a colon.
            if (response.length() == 31 && !response.contains(":"))
                return new HoldOn(partsArray[1], partsArray[3], partsArray[4]);
            else if (response.length() == 22 && !response.contains(":"))
                return new WaitOnHost(partsArray[1], partsArray[3], partsArray[4]);
        } catch (Throwable e) {
            // Any failure, for example too few parts for the index access, results in null instead
            // of an exception.
            return null;
        }

        // Null means the text is not a wait message of either known length.
        return null;
    }
}
