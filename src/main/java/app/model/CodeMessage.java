/*
 * Holds a code and a message text, both as strings, and prints them as key=value pairs.
 */
package app.model;

public class CodeMessage {

    private String code;
    private String msg;

    public CodeMessage() {
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each pair ends with a space, so a fresh instance prints "code=null msg=null " with a
     * trailing space.
     */
    @Override
    public String toString() {
        final StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("code=");
        strBuffer.append(this.code);
        strBuffer.append(" ");

        strBuffer.append("msg=");
        strBuffer.append(this.msg);
        strBuffer.append(" ");

        return strBuffer.toString();
    }

}
