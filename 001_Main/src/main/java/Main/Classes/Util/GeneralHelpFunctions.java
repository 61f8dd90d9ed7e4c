package Main.Classes.Util;

public class GeneralHelpFunctions {

    /** Pads s on the left with zeros to len characters. */
    public static String ExtendTo(int len, String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < len; i++)
            sb.append('0');
        return sb.append(s).toString();
    }

    /** Pads s on the right with spaces to len characters. */
    public static String ExtendToRightSpaces(int len, String s) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len)
            sb.append(' ');
        return sb.toString();
    }
}
