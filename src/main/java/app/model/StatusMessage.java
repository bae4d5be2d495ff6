/*
 * Holds a status and a message text, both as strings, and prints them as key=value pairs.
 */
package app.model;

public class StatusMessage {
    private String status;
    private String msg;

    public StatusMessage() {
    }

    public String getMsg() {
        return this.msg;
    }

    public String getStatus() {
        return this.status;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Each pair ends with a space; a fresh instance prints "status=null msg=null ".
     */
    @Override
    public String toString() {
        final StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("status=");
        strBuffer.append(this.status);
        strBuffer.append(" ");

        strBuffer.append("msg=");
        strBuffer.append(this.msg);
        strBuffer.append(" ");

        return strBuffer.toString();
    }
}
