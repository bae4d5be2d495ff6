/*
 * Builds the byte payload that unregisters a code string: a prefix chosen by the two flags,
 * followed by the code string. It also reads the exchange part of that code string.
 */
package hk.com.lanberel.api;

public class UnregisterRequest extends ProtocolMessage {

    private String codeString= "";
    
    private boolean useLE = false;

    private boolean delayed = false;

    /**
     * useLE takes precedence over delayed, so with both true the prefix is "UNREGISTER_LE=". The
     * bytes use the platform default charset.
     */
    public boolean buildUnregisterPayload() {
        StringBuilder builder = new StringBuilder();
        if (this.useLE){
            builder.append("UNREGISTER_LE=");
        }
        else{
            if (this.delayed){
                builder.append("UNREGISTER_DLY=");
            }
            else{
                builder.append("UNREGISTER=");
            }
        }

        builder.append(this.codeString);

        super.content = builder.toString().getBytes();
        super.updateByteHeader();
        
        return true;
    }
   
    /**
     * Returns the text before the first ':' only when a ':' is present. "HKEX:700" gives "HKEX",
     * while "700" gives null.
     */
    public String getExchangeCode() {

        try {

            String[] productCodeList = this.codeString.split("\\:");

            if (productCodeList.length > 1) {

                return productCodeList[0];

            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        return null;
    }

    public String getCodeString() {
        return this.codeString;
    }

    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }


    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public void setUseLE(boolean useLE) {
        this.useLE = useLE;
    }
}
