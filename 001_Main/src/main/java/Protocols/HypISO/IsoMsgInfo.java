/*
 * Turns a parsed ISO-style message into readable text. getMessageName maps the message type plus
 * the processing type to a label, and for types 320 and 500 uses the presence of field 63 to
 * choose between labels. getBitmap renders the primary bitmap as hex, followed by one line per set
 * bit. getAnnotatedListing combines a hex dump, that label, the bitmap text and one line for each
 * field in a fixed list. All methods are static and keep no state, reading everything through the
 * IsoMsg accessors.
 */
package Protocols.HypISO;

import Main.Classes.Util.Convert;

import Protocols.BasementISO.Track2;

public class IsoMsgInfo {

    // returns a string describing the message type and the processing type.
    public static String getMessageName(IsoMsg msg) {
        // A null message yields null instead of a label.
        if (msg == null)
            return null;

        // initialize
        String name = null;

        // Field 63 is read up front but only consulted for types 320 and 500, where its presence
        // selects the label variant.
        int type = msg.getMessageType();
        int procType = msg.getProcessingType();
        byte[] field63 = msg.getDataField(63);
        // The outer switch is on the message type and the inner one on the processing type; for
        // example, type 200 with processing type 20 gives "refund request", while type 200 with 5
        // gives "unknown sale request type (5)".
        switch (type) {

        // authorization request/repsonse
        case 100:
            switch (procType) {
            case 0:
                name = "authorization request";
                break;
            case 30:
                name = "preauthorization request";
                break;
            default:
                name = "unknown authorization request type (" + procType + ")";
            }
            break;
        case 110:
            switch (procType) {
            case 0:
                name = "authorization response";
                break;
            case 30:
                name = "preauthorization response";
                break;
            default:
                name = "unknown authorization response type (" + procType + ")";
            }
            break;

        // sale request/response
        case 200:
            switch (procType) {
            case 0:
                name = "sale request";
                break;
            case 2:
                name = "void request";
                break;
            case 20:
                name = "refund request";
                break;
            default:
                name = "unknown sale request type (" + procType + ")";
            }
            break;
        case 210:
            switch (procType) {
            case 0:
                name = "sale response";
                break;
            case 2:
                name = "void response";
                break;
            case 20:
                name = "refund response";
                break;
            default:
                name = "unknown sale response type (" + procType + ")";
            }
            break;

        // sale completion
        case 220:
            switch (procType) {
            case 0:
                name = "sale completion request";
                break;
            default:
                name = "unknown sale completion request type (" + procType + ")";
            }
            break;
        case 230:
            switch (procType) {
            case 0:
                name = "sale completion response";
                break;
            default:
                name = "unknown sale completion response type (" + procType + ")";
            }
            break;

        // batch upload request/response
        case 320:
            // For type 320 the erc label is chosen only when field 63 is present.
            if (field63 == null)
                name = "batch upload request";
            else
                name = "erc batch upload request";
            break;
        case 330:
            name = "batch upload response";
            break;

        // reversal request/response
        case 400:
            name = "reversal request";
            break;
        case 410:
            name = "reversal response";
            break;

        // settlement and trailer request/response
        case 500:
            switch (procType) {
            case 92:
                // For type 500 the test runs the other way: a missing field 63 gives the erc
                // labels and a present one gives the plain labels.
                if (field63 == null)
                    name = "erc settlement request";
                else
                    name = "settlement request";
                break;
            case 96:
                if (field63 == null)
                    name = "erc settlement trailer request";
                else
                    name = "settlement trailer request";
                break;
            // Any other processing type under 500 leaves name null, so the method returns null;
            // the empty defaults under 510, 800 and 810 behave the same way.
            default:

            }
            break;
        case 510:
            switch (procType) {
            case 92:
                name = "settlement response";
                break;
            case 96:
                name = "settlement trailer response";
                break;
            default:

            }
            break;

        // logon, statistics and initializatoin tab7 request/response
        case 800:
            switch (procType) {
            case 91:
                name = "statistics";
                break;
            case 92:
                name = "logon";
                break;
            case 93:
                name = "initialization T7";
                break;
            case 99:
                name = "test transaction";
                break;
            default:

            }
            break;
        case 810:
            switch (procType) {
            case 91:
                name = "statistics response";
                break;
            case 92:
                name = "logon response";
                break;
            case 93:
                name = "initialization T7 response";
                break;
            case 99:
                name = "test transaction response";
                break;
            default:
                break;
            }
            break;

        // unknown
        default:

            // Unlisted types report both numbers; for example, type 600 with processing type 5
            // gives "unknown msg type: 600,   proc code: 5".
            name = "unknown msg type: " + type + ",   proc code: " + procType;
        }

        return name;
    }

    // returns a string describing the fields included in the bitmap,
    // in a human-ish readable format.
    public static String getBitmap(IsoMsg msg) {
        StringBuffer string = new StringBuffer();

        // initalize
        String[] fields = { "secondary bit map", "pan", "processing code", "transaction amount", "unused 5",
                "unused 6", "unused 7", "unused 8", "unused 9", "unused 10", "stan", "local transaction time",
                "local transaction date", "exiration date", "settlement date", "unused 16", "unused 17", "unused 18",
                "unused 19", "unused 20", "unused 21", "pos entry mode", "unused 23", "nii", "pos condition code",
                "unused 26", "unused 27", "unused 28", "unused 29", "unused 30", "unused 31", "unused 32",
                "unused 33", "unused 34", "track2 data", "unused 36", "rrn", "authorizer id", "response code",
                "unused 40", "terminal id", "card acquirer id", "card acquirer name", "unused 44", "track1 data",
                "unused 46", "unused 47", "additional data", "unused 49", "unused 50", "unused 51", "pin data",
                "security control info", "additional amounts", "unused 55", "unused 56", "unused 57", "unused 58",
                "unused 59", "field 60", "field 61", "field 62", "field 63", "msg authorization code" };
        // Entry k of fields names bit k+1, with index 0 being the secondary-bitmap bit. mask[j]
        // picks the j-th bit of a byte counting from the most significant, so bit 1 is the top bit
        // of the first byte.
        byte[] mask = new byte[] { (byte) 128, 64, 32, 16, 8, 4, 2, 1 };
        // obtain bitmap from message, after the TPDU when there is one.
        byte[] bitmap = msg.getBitMap();

        // output the entire bitmap as hex alongside the readable description
        string.append(Convert.toHexString(bitmap, false));
        // Only the first eight bytes, bits 1 to 64, are examined, so bits of a secondary bitmap
        // are never listed, and the bitmap must hold at least eight bytes. For example, a first
        // byte of 0x70 matches j = 1, 2 and 3, giving bits 02, 03 and 04: pan, processing code and
        // transaction amount.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if ((bitmap[i] & mask[j]) != 0) {
                    // k is the zero-based index into fields, and the printed bit number is k+1.
                    int k = i * 8 + j;
                    // Single-digit bit numbers get a leading zero so the columns line up: k = 3
                    // prints "   bit 04" and k = 10 prints "   bit 11".
                    if (k + 1 < 10)
                        string.append("   bit 0" + (k + 1));
                    else
                        string.append("   bit " + (k + 1));
                    string.append(" - " + fields[k] + "\n");
                }
            }
        }

        // Each listed bit ends with a newline; with no bits set, the result is only the hex text.
        return string.toString();
    }

    // returns an annotated listing of the msg: a hex dump followed by
    // a human readable list of the field values.
    public static String getAnnotatedListing(IsoMsg msg) {
        StringBuffer string = new StringBuffer();

        // initialize
        long l;
        // l, n and s are reused for each field, and each is assigned inside the if test, so one
        // accessor call both checks the value and supplies it for printing.
        int n;
        String s;
        Track2 track2 = null;
        // Absent fields print this literal text; string fields signal absence with null and
        // numeric ones with -1.
        String nul = "null";

        // hex dump and other general information.
        string.append("msg is " + msg.getData().length + " bytes\n");
        // After the byte count and hex dump comes the type with its label, where a null label
        // prints as "null". The bitmap text follows and supplies its own line endings.
        string.append(Convert.toHexString(msg.getData(), false));
        string.append("message type......: " + msg.getMessageType() + " - " + getMessageName(msg) + "\n");

        string.append("bitmap............: " + getBitmap(msg));

        // specific field values
        string.append("pan...............: ");
        if ((s = msg.getPanField()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("processing code...: ");
        // The processing code is tested for null as a whole and then shown split into its type,
        // account and flow-control parts.
        if (msg.getProcessingCode() == null)
            string.append(nul);
        else
            string.append("type: " + msg.getProcessingType() + ",  ").append("acct: " + msg.getAccountCode() + ",  ")
                    .append("flow: " + msg.getFlowControl());
        string.append("\n");
        string.append("transaction amount: ");
        // The amount is printed as the raw long with no decimal point added, so 1250 appears as
        // 1250.
        if ((l = msg.getTransactionAmount()) == -1)
            string.append(nul);
        else
            string.append(l);
        string.append("\n");
        string.append("stan..............: ");
        if ((n = msg.getStan()) == -1)
            string.append(nul);
        else
            string.append(n);
        string.append("\n");
        string.append("transmission time.: ");
        if ((s = msg.getTransactionTime()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("transmission date.: ");
        if ((s = msg.getTransactionDate()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("expiration date...: ");
        if ((s = msg.getExpirationDateField()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("pos data code.....: ");
        // Entry mode and pin capability share one line, but only the entry mode decides whether
        // that line shows "null".
        if ((n = msg.getEntryMode()) == -1)
            string.append(nul);
        else
            string.append("entry mode: " + n + ",  ").append("pin ability: " + msg.getPinCapability());
        string.append("\n");
        string.append("nii...............: ");
        if ((n = msg.getNii()) == -1)
            string.append(nul);
        else
            string.append(n);
        string.append("\n");
        string.append("pos condition.....: ");
        if ((n = msg.getPosConditionCode()) == -1)
            string.append(nul);
        else
            string.append(n);
        string.append("\n");
        string.append("track 2...........: ");
        // Track 2 starts on its own line and is printed through the Track2 object's string
        // conversion.
        if ((track2 = msg.getTrack2()) == null)
            string.append(nul);
        else
            string.append("\n" + track2);
        string.append("\n");
        string.append("rrn...............: ");
        if ((s = msg.getRrn()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("authorizer id rspn: ");
        if ((s = msg.getAuthCode()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("response code.....: ");
        if ((s = msg.getResponseCode()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("terminal id.......: ");
        if ((s = msg.getTerminalId()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("card acquirer id .: ");
        if ((s = msg.getCardAcceptorId()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("card acquirer name: ");
        if ((s = msg.getCardAcceptorName()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("pin data..........: ");
        // PIN data appears as the hex string returned by getHexPinData.
        if ((s = msg.getHexPinData()) == null)
            string.append(nul);
        else
            string.append(s);
        string.append("\n");
        string.append("security ctrl info: ");
        // Security control info and additional amounts are long values, with -1 meaning absent,
        // like the amount above.
        if ((l = msg.getSecurityCtrlInfo()) == -1)
            string.append(nul);
        else
            string.append(l);
        string.append("\n");
        string.append("additional amounts: ");
        if ((l = msg.getAdditionalAmounts()) == -1)
            string.append(nul);
        else
            string.append(l);
        string.append("\n");

        // final separators
        string.append("\n\n");

        // The trailing blank lines set this listing apart from whatever text is appended after it.
        return string.toString();
    }

}
