/*
 * Maps a fee rate message into string fields, each null when its element is absent. print
 * assembles the buy and sell rates into a debug string through DebugLog.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class clientfeerate_enq_response extends XMLApiResponseMessage {
    public String buy_fee_rate;
    public String client_acc_code;
    public String product_id;
    public String sell_fee_rate;
    public String switch_fee_rate;


    /**
     * Passes the rate fields straight to append, so absent rates are appended as they stand.
     */
    @Override
    public void print() {
        DebugLog.builder("------------- clientfeerate_enq_response : <<>>").append(buy_fee_rate).append("<<>>")
                .append(sell_fee_rate).append("<<>>").append(sell_fee_rate).toString();
    }

}
