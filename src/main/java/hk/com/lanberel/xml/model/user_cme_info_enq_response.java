/*
 * Simple XML reads a "message" root into an inline list of product groups and two agreement flags.
 * isProductCodeQuoteAccessEnabled decides quote access for the CME, CBOT, NYMEX and COMEX
 * exchanges. An "N" on either agreement blocks access; otherwise an enabled group for the same
 * exchange must match the product code by prefix or by "*". Both agreement checks run before any
 * group is read.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class user_cme_info_enq_response extends XMLApiResponseMessage {


    /**
     * inline = true means group entries sit directly under the root with no wrapping element; when
     * there are none the field stays null.
     */
    @ElementList(required = false, inline = true)
    public List<user_cme_info_enq_response_product_group> group;
    public String agreement_4a;
    public String agreement_7;


    public user_cme_info_enq_response() {
        if (group != null) {
            Class<user_cme_info_enq_response> responseClass = user_cme_info_enq_response.class;
            StringBuilder builder = DebugLog.newBuilder("XMLApiResponseMessage ");
            DebugLog.appendClassName(responseClass, builder, " : ");
            builder.append(group.size()).toString();
        }
    }


    /**
     * Any other exchange returns true at once, and exchangeCode must not be null because it is
     * compared outside the try. Example: on CME with neither flag "N" and a group (CME, "ES",
     * "Y"), "ES100" is granted but "NQ100" is refused unless another group matches. Any exception
     * inside the try, such as a null productCode, gives false.
     */
    public boolean isProductCodeQuoteAccessEnabled(String exchangeCode, String productCode) {
        if (!exchangeCode.equals("CME")
                && !exchangeCode.equals("CBOT")
                && !exchangeCode.equals("NYMEX")
                && !exchangeCode.equals("COMEX")
        ) {
            return true;
        }

        try {
            // trace messages are built but not written anywhere
            String message = "isProductCodeQuoteAccessEnabled 111 : " + exchangeCode + " " + productCode;
            if (shouldPromptForAcceptAgreement4A()) {
                return false;
            }

            if (shouldPromptForAcceptAgreement7()) {
                return false;
            }

            String message2 = "isProductCodeQuoteAccessEnabled 222 : " + exchangeCode + " " + productCode;

            if (group != null) {
                String message3 = "isProductCodeQuoteAccessEnabled 333 : " + exchangeCode + " " + productCode;
                for (user_cme_info_enq_response_product_group tempGroup : group) {
                    String tempExchange = tempGroup.exchange_code;
                    String tempPrefix = tempGroup.product_group;
                    String tempenable = tempGroup.enabled;
                    String requestMessage = "isProductCodeQuoteAccessEnabled : " + exchangeCode + " " + productCode;
                    String groupMessage = "isProductCodeQuoteAccessEnabled : " + tempExchange + " " + tempPrefix + " " + tempenable;
                    // Skips groups whose enabled value is not exactly "Y" or whose exchange
                    // differs; the first matching group returns true.
                    if ("Y".equals(tempenable) && tempExchange.equals(exchangeCode)) {
                        if (tempPrefix.equals("*")) {
                            return true;
                        } else if (productCode.indexOf(tempPrefix) == 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }
        return false;
    }


    /**
     * True only when agreement_4a is exactly "N"; null or any other value gives false.
     */
    public boolean shouldPromptForAcceptAgreement4A() {
        boolean result = "N".equals(agreement_4a);
        String message = "prompt shouldPromptForAcceptAgreement4A : " + result;
        return result;
    }

    /**
     * True only when agreement_7 is exactly "N"; a missing element leaves it null and gives false.
     */
    public boolean shouldPromptForAcceptAgreement7() {
        boolean result = "N".equals(agreement_7);
        String message = "prompt shouldPromptForAcceptAgreement7 : " + result;
        return result;
    }

    @Override
    public void validate() {
        if (group != null) {
            Class<user_cme_info_enq_response> responseClass = user_cme_info_enq_response.class;
            StringBuilder builder = DebugLog.newBuilder("XMLApiResponseMessage ");
            DebugLog.appendClassName(responseClass, builder, " : ");
            builder.append(group.size()).toString();
        }
    }

}
