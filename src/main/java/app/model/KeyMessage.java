/*
 * Holds a key and a message text, both as strings, and prints them as key=value pairs.
 */
package app.model;

public class KeyMessage {
    private String key;
    private String msg;

    public String getKey() {
        return key;
    }

    public String getMsg() {
        return msg;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each pair ends with a space; an unset field prints as null, e.g. "key=null msg=null ".
     */
    @Override
    public String toString() {
        final StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("key=");
        strBuffer.append(this.key);
        strBuffer.append(" ");

        strBuffer.append("msg=");
        strBuffer.append(this.msg);
        strBuffer.append(" ");

        return strBuffer.toString();
    }
}
