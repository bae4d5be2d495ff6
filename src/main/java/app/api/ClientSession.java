/*
 * Declares the contract for a client session whose state is read and written as a plain int, with
 * SessionStatus giving each named state its int code.
 */
package app.api;

import app.pmp.model.PmpException;

public interface ClientSession {

    enum SessionStatus {
        S_Init(0),
        S_Active(1),
        S_Down(2),
        S_Reconnecting(3),
        S_Unauthorised(4),
        S_MaxClientsExceeded(5),
        /**
         * The codes run 0 to 6 in declaration order.
         */
        S_TimeOut(6);

        private int statusCode;

        private SessionStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Prints the numeric code rather than the constant's name, so S_Active prints as 1; use
         * name() to get the name.
         */
        @Override
        public String toString() {
            return String.valueOf(statusCode);
        }

    }

    public int getStatus() throws PmpException;

    public void setConnectionTimeout(int connectionTimeoutInMillis);

    public void setStatus(int status) throws PmpException;

}
