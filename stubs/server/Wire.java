/*
 * Wire format of the broker's trade and price servers, for their stand-ins: frames of a 4-byte
 * little-endian length and a body; trade-server bodies are XML encrypted with Blowfish/ECB/NoPadding
 * after space padding to a multiple of 8. Also reads the app's flat <message type=...> requests
 * and writes reply XML text.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Wire {

    private Wire() {
    }

    /** Reads one frame body; null at the end of the stream. */
    static byte[] readFrame(DataInputStream in) throws IOException {
        int b0 = in.read();
        if (b0 < 0) return null;
        byte[] h = new byte[3];
        in.readFully(h);
        int len = (b0 & 0xFF) | (h[0] & 0xFF) << 8 | (h[1] & 0xFF) << 16 | (h[2] & 0xFF) << 24;
        if (len < 0 || len > 4 * 1024 * 1024) throw new IOException("bad frame length " + len);
        byte[] body = new byte[len];
        in.readFully(body);
        return body;
    }

    static void writeFrame(OutputStream out, byte[] body) throws IOException {
        int len = body.length;
        out.write(new byte[] {(byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24)});
        out.write(body);
        out.flush();
    }

    static byte[] blowfish(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("Blowfish " + e, e);
        }
    }

    /** Space-pads the text to a multiple of 8 bytes and encrypts it. */
    static byte[] encrypt(String key, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        bytes.write(raw, 0, raw.length);
        while (bytes.size() % 8 != 0) bytes.write(' ');
        return blowfish(Cipher.ENCRYPT_MODE, key, bytes.toByteArray());
    }

    /** Decrypts a body; null when it is not a whole number of blocks. */
    static String decrypt(String key, byte[] body) {
        if (body.length == 0 || body.length % 8 != 0) return null;
        return new String(blowfish(Cipher.DECRYPT_MODE, key, body), StandardCharsets.UTF_8).trim();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String md5(String s) {
        try {
            return hex(java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: the root's type, language and msgnum attributes and its child elements. */
    public static final class Request {
        public final String type, language, msgnum;
        public final Map<String, String> fields;

        Request(String type, String language, String msgnum, Map<String, String> fields) {
            this.type = type;
            this.language = language;
            this.msgnum = msgnum;
            this.fields = fields;
        }

        public String get(String name) {
            return fields.get(name);
        }

        /** The field, or fallback when it is absent or empty. */
        public String get(String name, String fallback) {
            String v = fields.get(name);
            return v == null || v.equals("") ? fallback : v;
        }
    }

    private static final Pattern ROOT = Pattern.compile("<message\\b([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("([A-Za-z_][\\w.-]*)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern ELEMENT = Pattern.compile("<([A-Za-z_][\\w.-]*)\\s*>([^<]*)</\\1\\s*>|<([A-Za-z_][\\w.-]*)\\s*/>");

    static Request parse(String xml) {
        Matcher root = ROOT.matcher(xml);
        if (!root.find()) return null;
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        Matcher a = ATTR.matcher(root.group(1));
        while (a.find()) attrs.put(a.group(1), unescape(a.group(2)));
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher e = ELEMENT.matcher(xml.substring(root.end()));
        while (e.find()) {
            if (e.group(1) != null) fields.put(e.group(1), unescape(e.group(2)));
            else fields.put(e.group(3), "");
        }
        return new Request(attrs.get("type"), attrs.get("language"), attrs.get("msgnum"), fields);
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|amp|quot|apos);").matcher(s);
        int last = 0;
        while (m.find()) {
            sb.append(s, last, m.start());
            String g = m.group(1);
            if (g.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(g.substring(2), 16));
            else if (g.startsWith("#")) sb.appendCodePoint(Integer.parseInt(g.substring(1)));
            else sb.append(g.equals("lt") ? "<" : g.equals("gt") ? ">" : g.equals("amp") ? "&" : g.equals("quot") ? "\"" : "'");
            last = m.end();
        }
        return sb.append(s.substring(last)).toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A reply of the given type to the request, with status 0 and the request's msgnum. */
    public static Reply ok(Request r, String type) {
        return new Reply(type, r.msgnum, null).el("status", 0);
    }

    /** A status 1 reply whose error is texts[eng, big5, gb] in the request's language. */
    public static Reply error(Request r, String type, String[] texts, String errorCode) {
        return new Reply(type, r.msgnum, null).el("status", 1).el("error", text(texts, r.language)).el("errorCode", errorCode);
    }

    /** texts[eng, big5, gb] in a request's language ("eng", "big5" or "gb"). */
    public static String text(String[] texts, String language) {
        return "big5".equals(language) ? texts[1] : "gb".equals(language) ? texts[2] : texts[0];
    }

    /** Builds a reply: <message type=".." msgnum=".."> with elements in the order added. */
    public static final class Reply {
        private final StringBuilder sb = new StringBuilder();
        public final String type;

        /** msgnum and msgTag (the msg_tag attribute) may be null; a push has no msgnum. */
        public Reply(String type, String msgnum, String msgTag) {
            this.type = type;
            sb.append("<message type=\"").append(escape(type)).append('"');
            if (msgnum != null) sb.append(" msgnum=\"").append(escape(msgnum)).append('"');
            if (msgTag != null) sb.append(" msg_tag=\"").append(escape(msgTag)).append('"');
            sb.append('>');
        }

        /** Adds an element; null values are left out. */
        public Reply el(String name, Object value) {
            if (value != null) sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
            return this;
        }

        public Reply open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        public Reply close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        @Override
        public String toString() {
            return sb + "</message>";
        }
    }
}
