/*
 * Builds the price-stream login frame. Its body is a local timestamp plus the lowercase MD5 hex of
 * the price token concatenated with that same timestamp, and ProtocolMessage adds the length
 * header.
 */
package hk.com.lanberel.api;

import hk.com.lanberel.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginMessage extends ProtocolMessage {
    /**
     * Set through setPriceToken before buildLogin; null is hashed as an empty string.
     */
    private String priceToken;

    public LoginMessage() {

    }

    public boolean buildLogin() {
        this.setMessageTimeout(0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        String stamp = sdf.format(new Date());

        StringBuilder output = new StringBuilder();
        output.append("LOGIN=");
        output.append(stamp);
        output.append("-");
        // The body reads LOGIN=<stamp>-<md5hex(token + stamp)>, with the stamp in yyyyMMdd-HHmmss
        // form. Because the hash covers the stamp, every second gives a different digest.
        output.append(CommonUtils.md5Hex((this.priceToken == null ? "" : this.priceToken) + stamp).toLowerCase());

        new StringBuilder().append("-----PriceLoginRequestMessage createMessage Login : ").append(this.priceToken == null ? "" : this.priceToken).toString();

        this.content = output.toString().getBytes();
        this.updateByteHeader();

        return true;
    }

    public void setPriceToken(String val) {
        this.priceToken = val;
    }
}
