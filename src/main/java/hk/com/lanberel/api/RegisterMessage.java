/*
 * Builds a subscription frame for one code string, choosing the REGISTER_LE, REGISTER_DLY or plain
 * REGISTER command from its flags. It keeps the full command text so that buildRawRequest can
 * resend it verbatim. getFeedPrefix reads the part before the first colon, while PmpFeedSession
 * reads the part after it.
 */
package hk.com.lanberel.api;

public class RegisterMessage extends ProtocolMessage {
    private String codeString;
    private String codeStringRaw;
    private boolean delayed;
    private boolean useLE;

    public RegisterMessage() {

        this.useLE = false;
        this.delayed = false;
        this.codeString = "";
        this.codeStringRaw = "";
    }

    public boolean buildRegister() {
        this.setMessageTimeout(8);

        StringBuilder output = new StringBuilder();
        // useLE takes precedence over delayed when both are set.
        if (this.useLE) {
            output.append("REGISTER_LE=");
        } else if (this.delayed) {
            output.append("REGISTER_DLY=");
        } else {
            output.append("REGISTER=");
        }
        output.append(this.codeString);

        // The command text is saved before encoding, e.g. code "HK:700" with no flags stores
        // "REGISTER=HK:700".
        this.setCodeStringRaw(output.toString());
        this.content = output.toString().getBytes();
        this.updateByteHeader();

        return true;
    }

    public boolean buildRawRequest() {
        this.setMessageTimeout(8);

        // Before any buildRegister or setCodeStringRaw call, this gives an empty body and a header
        // length of 0.
        this.content = ("" + this.codeStringRaw).getBytes();
        this.updateByteHeader();

        return true;
    }

    /**
     * Returns "HK" for "HK:700" and null for a code with no colon such as "700"; a null codeString
     * throws inside the try and also yields null.
     */
    public String getFeedPrefix() {
        try {
            String[] arr = this.codeString.split("\\:");
            if (arr.length > 1) {
                return arr[0];
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return null;
    }

    public String getCodeString() {
        return this.codeString;
    }

    public String getCodeStringRaw() {
        return this.codeStringRaw;
    }

    public boolean getDelayed() {
        return this.delayed;
    }

    public void setCodeString(String val) {
        this.codeString = val;
    }

    public void setCodeStringRaw(String val) {
        this.codeStringRaw = val;
    }

    public void setDelayed(boolean val) {
        this.delayed = val;
    }

    public void setUseLE(boolean val) {
        this.useLE = val;
    }
}
