/*
 * Builds the keep-alive frame, whose body is the fixed text "KA=API", so updateByteHeader writes a
 * length of 6.
 */
package hk.com.lanberel.api;

public class KeepAliveMessage extends ProtocolMessage {
    public KeepAliveMessage() {

    }

    public boolean buildKeepAlive() {
        this.setMessageTimeout(0);

        StringBuilder output = new StringBuilder();
        output.append("KA=");
        output.append("API");

        this.content = output.toString().getBytes();
        this.updateByteHeader();

        return true;
    }
}
