/*
 * Converts between bytes and unpadded Base32 text by moving bits through an int buffer: 8 bits in
 * and 5 out when encoding, 5 bits in and 8 out when decoding.
 */
package hk.com.lanberel.LanberelAuthenticator;

import java.io.ByteArrayOutputStream;

/**
 * Base32 of RFC 4648 (alphabet A-Z2-7, no padding), the encoding of otpauth secrets.
 */
public class Base32Encoder {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String encode(byte[] data) {
        // Capacity is the output length rounded up: 10 bytes give (80 + 4) / 5 = 16 characters.
        StringBuilder sb = new StringBuilder((data.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                // Takes the oldest 5 of the pending bits. Higher bits shifted out of the int are
                // no longer needed, because at most 12 bits are pending at any time.
                sb.append(ALPHABET.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        // Leftover bits are padded with zero bits on the right to make one more character: 1 byte
        // is 8 bits, giving one character plus 3 bits, then a second character.
        if (bits > 0) {
            sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
        }
        return sb.toString();
    }

    /**
     * Decodes Base32 text, ignoring case, spaces, dashes and trailing '='; null when it holds any
     * other character.
     */
    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        // text must not be null, because trim is called on it directly.
        String s = text.trim().replace(" ", "").replace("-", "").toUpperCase();
        while (s.endsWith("=")) {
            s = s.substring(0, s.length() - 1);
        }
        for (int i = 0; i < s.length(); i++) {
            int value = ALPHABET.indexOf(s.charAt(i));
            if (value < 0) {
                return null;
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            // Emits a byte whenever 8 bits are pending. Fewer than 8 bits left at the end are
            // dropped: 2 characters (10 bits) give 1 byte, and 16 characters (80 bits) give 10
            // bytes.
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
