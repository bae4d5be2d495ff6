/*
 * Maps a message listing exchanges and answers lookups over it. getExchangeMasterResponse finds
 * one exchange by code. getExchangeOrderType builds on that lookup to list the order types enabled
 * for internet use, putting the default type first. getExchange lists all codes with the user's
 * default exchange in front.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.api.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_master_response extends XMLApiResponseMessage {
    @ElementList(required = false, inline = true)
    public List<exchange_master_response_exchange> exchange;

    /**
     * Keeps the source order except that a code matching the default is inserted at index 0. For
     * exchanges A, B, C with default B the result is B, A, C. If several codes match, the last one
     * ends up first.
     */
    public ArrayList<CharSequence> getExchange() {
        ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        if (exchange != null) {
            // The user's default exchange is listed first
            String DefaultExchange = SessionManager.getInstance().getUserSetting().DefaultExchange;
            for (exchange_master_response_exchange temp : exchange) {
                // debug.
                DebugLog.builder("getExchange : ").append(temp.exchange_code).toString();
                // A null exchange_code throws here, since equals is called on it.
                if (temp.exchange_code.equals(DefaultExchange))
                    list.add(0, temp.exchange_code);
                else list.add(temp.exchange_code);
            }
        }
        // Covers both a null exchange list and an empty one, so callers always get at least one
        // code.
        if (list.size() == 0) {
            list.add("HKEX");
        }
        return list;
    }

    /**
     * Linear search that returns the first exchange whose code equals the argument. It returns
     * null when nothing matches or the list is null.
     */
    public exchange_master_response_exchange getExchangeMasterResponse(String exchangeCode) {
        if (exchange != null) {
            for (exchange_master_response_exchange temp : exchange) {
                // debug.
                DebugLog.builder("exchange_master_response_exchange exchange_code : ").append(temp.exchange_code).append(" ").append(exchangeCode).toString();

                if (temp.exchange_code.equals(exchangeCode))
                    return temp;
            }
        }
        return null;
    }

    /**
     * Uses nonEmpty false, so an unknown exchange or one with no enabled types yields an empty
     * list.
     */
    public ArrayList<exchange_master_response_exchange_order_type> getExchangeOrderType(String exchange) {
        return getExchangeOrderType(exchange, false);
    }

    @Override
    public void validate() {
        if (exchange != null) {
            StringBuilder builder = DebugLog.builder("XMLApiResponseMessage  ");
            DebugLog.appendClassAndText(exchange_master_response.class, builder, "  : ");
            builder.append(exchange.size()).toString();
        }
    }

    /**
     * Keeps only types whose internet_enabled is exactly "Y". Each type whose default_order_type
     * is "Y" moves to the front; given types X, Y(default), Z, the result is Y, X, Z.
     */
    public ArrayList<exchange_master_response_exchange_order_type> getExchangeOrderType(String exchange, boolean nonEmpty) {
        ArrayList<exchange_master_response_exchange_order_type> list = new ArrayList<exchange_master_response_exchange_order_type>();
        try {
            // An unknown code makes drm null, and the loop below then throws. The catch turns this
            // into an empty list rather than an error.
            exchange_master_response_exchange drm = getExchangeMasterResponse(exchange);
            for (exchange_master_response_exchange_order_type type : drm.ordertypes) {
                if ("Y".equals(type.internet_enabled)) {
                    if ("Y".equals(type.default_order_type)) {
                        list.add(0, type);
                    } else {
                        list.add(type);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only when nonEmpty is true does an empty result fall back to the single default order
        // type.
        if (list.size() == 0) {
            if (nonEmpty) {
                list.add(exchange_master_response_exchange_order_type.getDefault());
            }
        }
        return list;
    }
}
