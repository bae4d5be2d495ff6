/*
 * Builds a one-shot request frame of the form REQUEST=<code>:<user>:<usage>, e.g. code "HK:700",
 * user "u1" and usage 3 give "REQUEST=HK:700:u1:3".
 */
package hk.com.lanberel.api;

public class RequestMessage extends ProtocolMessage {
    /**
     * No constructor sets these fields, so unset strings appear as "null" in the body and
     * usageType as 0.
     */
    private String codeString;
    private String userCode;
    private int usageType;

    public boolean buildRequest() {
        this.setMessageTimeout(8);

        this.content = ("REQUEST=" + this.codeString + String.format(":%s:%d", this.userCode, this.usageType)).getBytes();
        this.updateByteHeader();

        return true;
    }

    /**
     * Same rule as RegisterMessage: text before the first colon, or null when there is none.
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

    public void setCodeString(String val) {
        this.codeString = val;
    }

    public void setUsageType(int val) {
        this.usageType = val;
    }

    public void setUserCode(String val) {
        this.userCode = val;
    }
}
