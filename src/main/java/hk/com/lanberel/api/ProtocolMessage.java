/*
 * Base for outgoing frames. Subclasses fill content and call updateByteHeader, which stores the
 * content length as a four-byte little-endian header; getByteHeader and getByteContent then return
 * both arrays. messageTimeout holds a per-message value that the builders set, 0 or 8.
 */
package hk.com.lanberel.api;

public class ProtocolMessage {
    protected byte[] content;
    protected byte[] header;
    private int messageTimeout;

    public ProtocolMessage() {
        this.messageTimeout = 0;
        this.content = null;
        // Allocated once and overwritten in place, so a caller holding the returned array sees
        // later updates.
        this.header = new byte[4];
    }

    protected boolean updateByteHeader() {
        // Without content the header is left as it was.
        if (this.content == null) {
            return false;
        }
        // For example, a 300-byte body (0x12C) gives header bytes 0x2C, 0x01, 0x00, 0x00, lowest
        // byte first.
        final int length = this.content.length;
        getClass().getSimpleName();
        new StringBuilder().append("updateByteHeader ").append(length).toString();
        // Little-endian length prefix
        this.header[3] = (byte)(length >> 24 & 0xFF);
        this.header[2] = (byte)(length >> 16 & 0xFF);
        this.header[1] = (byte)(length >> 8 & 0xFF);
        this.header[0] = (byte)(length >> 0 & 0xFF);
        return true;
    }

    public byte[] getByteContent() {
        getClass().getSimpleName();
        // Throws NullPointerException when no build method has set content yet.
        new StringBuilder().append("getByteContent ").append(this.content.length).toString();
        return this.content;
    }

    public byte[] getByteHeader() {
        getClass().getSimpleName();
        new StringBuilder().append("getByteHeader ").append(this.header.length).toString();
        return this.header;
    }

    public int getMessageTimeout() {
        return this.messageTimeout;
    }

    public void setMessageTimeout(final int messageTimeout) {
        this.messageTimeout = messageTimeout;
    }
}
