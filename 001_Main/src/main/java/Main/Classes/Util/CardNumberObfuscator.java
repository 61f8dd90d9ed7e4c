/*
 * Masks the middle of a card number with '*', keeping visibleChars characters at each end.
 */
package Main.Classes.Util;

import java.util.Arrays;

public class CardNumberObfuscator {
    public static String obfuscate(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }

        if (cardNumber.length() <= 2 * visibleChars) { // Too short to obfuscate
            return cardNumber;
        }
        StringBuilder obfuscated = new StringBuilder(cardNumber);
        char[] placeholders = new char[cardNumber.length() - 2 * visibleChars];
        Arrays.fill(placeholders, '*');
        // With 2 visible chars, "4111222233334444" (16 chars) keeps indexes 0–1 and 14–15 and
        // becomes "41************44", with 12 stars.
        obfuscated.replace(visibleChars, cardNumber.length() - visibleChars, String.valueOf(placeholders));
        return obfuscated.toString();
    }

    /**
     * Static, so a change applies to every later call; negative counts are ignored.
     */
    private static int visibleChars = 2;
    public static void setVisibleCharsCount(int count) {
        if (count >= 0) {
            visibleChars = count;
        }
    }
}
