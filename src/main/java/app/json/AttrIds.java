/*
 * Holds fixed tables of integer ids and three int constants, with no behaviour of its own.
 * layoutAttrs has 18 values in ascending order, dialogAttrs has 11 consecutive values with no
 * gaps, and iconAttrs has 4 ascending values. Because the three int fields are static final with
 * constant initializers, any code that reads them gets the value copied in at compile time.
 */
package app.json;

public final class AttrIds {
    public static final int[] layoutAttrs = new int[]{
            2130968707,
            2130968853,
            2130968905,
            2130968906,
            2130968907,
            2130968908,
            2130968913,
            2130968946,
            2130968947,
            2130968948,
            2130969223,
            2130969272,
            2130969273,
            2130969274,
            2130969309,
            2130969312,
            2130969425,
            2130969429};
    public static final int[] dialogAttrs = new int[]{
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265
    };
    public static final int[] iconAttrs = new int[]{
            2130969232,
            2130969293,
            2130969294,
            2130969295};
    public static final int zeroIdA = 0;
    public static final int zeroIdB = 0;
    public static final int zeroIdC = 0;
}
