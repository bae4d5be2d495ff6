/*
 * Static null-safe string tests: the isNot variants negate their counterparts, isNullOrEmpty
 * forwards to isEmpty, and isBlank checks isEmpty before scanning characters.
 */
package hk.lanberel.ketradepro;

/**
 * Null-safe checks on strings, with the meaning of the commons-lang methods of the same names:
 * empty is null or "", blank is null, "" or whitespace only.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Identical to isEmpty; a whitespace-only string such as " " is not empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isBlank(String str) {
        if (isEmpty(str)) {
            return true;
        }
        // Stops at the first non-whitespace char: " \t" returns true, while " a" returns false at
        // index 1.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
