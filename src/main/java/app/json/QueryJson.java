/*
 * Converts between JSON text and the app's model objects, and picks helper objects by input. Each
 * parse method decodes one string with a new JsonDecoder, casts the result to a map, and copies
 * keyed fields into a fresh result object, walking the nested "val" and "item" arrays in order.
 * Numbers must arrive as Long, and required keys must be present, or a cast or unboxing exception
 * escapes to the caller. buildSubscribeJson goes the other way and writes a subscribe request by
 * appending text. The methods share no state and can be called in any order.
 */
package app.json;

import app.api.TopicItem;
import app.model.ClientConfig;
import app.model.FormatItem;
import app.model.QueryResult;
import app.model.QueryValue;
import app.model.SubscribeResult;
import app.model.SubscribeValue;
import app.model.TopicValue;
import app.model.ValueResult;
import app.net.push.Connector;
import app.net.push.HttpConnector;
import app.net.push.SslConnection;
import app.notify.ExtendedNotifier;
import app.notify.Notifier;
import app.notify.SimpleNotifier;
import app.parser.JsonArray;
import app.parser.JsonDecoder;
import app.pmp.model.SessionContext;
import app.pmp.model.ConnectionInfo;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class QueryJson {

    public static Connector createHandler(String address, SessionContext clientSession) {
        Connector connector = null;
        if (address.toLowerCase().indexOf("https") != -1) {
            connector = new SslConnection(clientSession);
        } else {
            connector = new HttpConnector(clientSession);
        }

        return connector;
    }

    /**
     * Every numeric key is required, because a missing one is null and unboxing it throws
     * NullPointerException, while a missing string key just leaves null. Numbers are read as Long
     * and narrowed with intValue, which keeps only the low 32 bits, so 4294967297 becomes 1.
     */
    public static ClientConfig parseClientInfo(String src) {
        JsonDecoder json = new JsonDecoder();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) json.decode(src);

        ClientConfig clientConfig = new ClientConfig();

        clientConfig.setCid((String) map.get("cid"));
        clientConfig.setId((String) map.get("id"));
        clientConfig.setName((String) map.get("name"));
        clientConfig.setRc(((Long) map.get("rc")).intValue());
        clientConfig.setRecv_timer(((Long) map.get("recv_timer")).intValue());
        clientConfig.setReset_timer(((Long) map.get("reset_timer")).intValue());
        clientConfig.setSend_timer_expire(((Long) map.get("send_timer_expire")).intValue());
        clientConfig.setSid((String) map.get("sid"));

        return clientConfig;
    }

    public static QueryResult parseQueryResult(String src) {
        JsonDecoder json = new JsonDecoder();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) json.decode(src);
        QueryResult queryReturnMessage = new QueryResult();

        queryReturnMessage.setId((String) map.get("id"));

        List<QueryValue> queryReturnValues = new ArrayList<QueryValue>();
        // A missing "val" key leaves null here, and the size() call then throws; an empty array
        // gives an empty result array.
        JsonArray value_array = (JsonArray) map.get("val");
        for (int i = 0; i < value_array.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> valueMap = (Map<String, Object>) value_array.get(i);
            QueryValue queryValue = new QueryValue();
            // Here day, rc and each item's item and page keys are all required, unlike
            // parseSubscribeReturn, which defaults item and page to 0.
            queryValue.setDay(((Long) valueMap.get("day")).intValue());
            JsonArray itemArray = (JsonArray) valueMap.get("item");
            List<FormatItem> queryFormatItems = new ArrayList<FormatItem>();
            for (int k = 0; k < itemArray.size(); k++) {
                FormatItem queryFormatItem = new FormatItem();
                @SuppressWarnings("unchecked")
                Map<String, Object> itemMap = (Map<String, Object>) itemArray.get(k);
                // String concatenation turns any value into text, so a number stays readable and a
                // missing key becomes the four-letter string "null" rather than null; the same
                // holds for val below.
                queryFormatItem.setFmt("" + itemMap.get("fmt"));
                queryFormatItem.setItem(((Long) itemMap.get("item")).intValue());
                queryFormatItem.setPage(((Long) itemMap.get("page")).intValue());
                queryFormatItem.setVal("" + itemMap.get("val"));
                queryFormatItems.add(queryFormatItem);
            }
            FormatItem[] result_val = queryFormatItems.toArray(new FormatItem[0]);
            queryValue.setItem(result_val);
            queryValue.setRc(((Long) valueMap.get("rc")).intValue());
            queryValue.setTpc((String) valueMap.get("tpc"));
            queryReturnValues.add(queryValue);
        }
        QueryValue[] result = queryReturnValues.toArray(new QueryValue[0]);
        queryReturnMessage.setQueryReturnValues(result);

        return queryReturnMessage;
    }

    /**
     * Follows the same shape as parseQueryResult, but value entries carry no day, and each item's
     * item and page keys are optional.
     */
    public static SubscribeResult parseSubscribeReturn(String src) {
        JsonDecoder json = new JsonDecoder();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) json.decode(src);
        SubscribeResult subscribeReturnMessage = new SubscribeResult();

        subscribeReturnMessage.setId((String) map.get("id"));

        List<SubscribeValue> subscribeReturnValues = new ArrayList<SubscribeValue>();
        JsonArray value_array = (JsonArray) map.get("val");
        // Echoes the raw input to standard output on every call, before any entry is read.
        System.out.println("robin:===============convertSubscribeReturnMessage:" + src);
        for (int i = 0; i < value_array.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> valueMap = (Map<String, Object>) value_array.get(i);
            SubscribeValue subscribeValue = new SubscribeValue();
            JsonArray itemArray = (JsonArray) valueMap.get("item");
            List<FormatItem> subscribeFormatItems = new ArrayList<FormatItem>();
            for (int k = 0; k < itemArray.size(); k++) {
                FormatItem subscribeFormatItem = new FormatItem();
                @SuppressWarnings("unchecked")
                Map<String, Object> itemMap = (Map<String, Object>) itemArray.get(k);
                subscribeFormatItem.setFmt("" + itemMap.get("fmt"));
                // item and page may be missing; default to 0
                if (itemMap.get("item") != null) {
                    subscribeFormatItem.setItem(((Long) itemMap.get("item")).intValue());
                } else {
                    subscribeFormatItem.setItem(0);
                }

                if (itemMap.get("page") != null) {
                    subscribeFormatItem.setPage(((Long) itemMap.get("page")).intValue());
                } else {
                    subscribeFormatItem.setPage(0);
                }
                subscribeFormatItem.setVal("" + itemMap.get("val"));
                subscribeFormatItems.add(subscribeFormatItem);
            }
            FormatItem[] result_val = subscribeFormatItems.toArray(new FormatItem[0]);
            subscribeValue.setItem(result_val);
            // rc stays required even here, since a missing key throws when unboxed.
            subscribeValue.setRc(((Long) valueMap.get("rc")).intValue());
            subscribeValue.setTpc((String) valueMap.get("tpc"));
            subscribeReturnValues.add(subscribeValue);
        }
        SubscribeValue[] result = subscribeReturnValues.toArray(new SubscribeValue[0]);
        subscribeReturnMessage.setSubscribeReturnValues(result);
        return subscribeReturnMessage;
    }

    /**
     * trim strips every character up to U+0020 from both ends, so null, "" and " \t\n" all count
     * as blank, while "a " does not.
     */
    public static boolean isBlank(String target) {
        if (target == null || target.length() == 0 || target.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Only types 1 and 2 are mapped; any other value returns null, which the caller has to check
     * before using the result.
     */
    public static Notifier createNotifierByType(int subscribeType) {
        switch (subscribeType) {
            case 1:
                return new SimpleNotifier();
            case 2:
                return new ExtendedNotifier();
        }
        return null;
    }

    /**
     * Builds the request by appending text rather than through an encoder, so values are copied in
     * as they are, with quotes only where the literals add them; name, sid and cid go in unquoted.
     * An empty topicList yields "sub":[].
     */
    public static String buildSubscribeJson(TopicItem[] topicList, ConnectionInfo connectionInfo, boolean subscribe) {
        StringBuilder data = DebugLog.newBuilder("{\"id\":\"", "data", "\",\"name\":");
        data.append(connectionInfo.getName());
        data.append(",\"sid\":");
        data.append(connectionInfo.getSid());
        data.append(",\"cid\":");
        data.append(connectionInfo.getCid());
        data.append(",\"sub\":[");
        for (int i = 0; i < topicList.length; i++) {

            // An empty field list, or the literal text "null" in any letter case, sends param as
            // an empty string instead of an object. For topic T with fields "a,b" and subscribe
            // true, the entry is {"tpc":"T","param":{"fids":["a","b"]},"enable":true}.
            if (topicList[i].getFileds().length() == 0 || topicList[i].getFileds().toLowerCase().equals("null")) {
                data.append("{\"tpc\":\"");
                data.append(topicList[i].getTopicName());
                data.append("\",\"param\":\"\"");

            } else {
                data.append("{\"tpc\":\"");
                data.append(topicList[i].getTopicName());
                data.append("\",\"param\":{\"fids\":[");
                // Each id except the last is followed by a comma, and the last one closes both the
                // fids array and the param object. split drops trailing empty strings, so "a,b,"
                // gives the same two ids as "a,b".
                for (int j = 0; j < topicList[i].getFileds().split(",").length; j++) {
                    if (j < topicList[i].getFileds().split(",").length - 1) {
                        data.append("\"");
                        data.append(topicList[i].getFileds().split(",")[j]);
                        data.append("\",");
                    } else {
                        data.append("\"");
                        data.append(topicList[i].getFileds().split(",")[j]);
                        data.append("\"]}");
                    }
                }

            }
            data.append(",\"enable\":");
            if (subscribe) {
                data.append("true");
            } else {
                data.append("false");
            }
            // Only the last topic leaves out the trailing comma, so entries are separated without
            // a comma dangling before the closing bracket.
            if (i == topicList.length - 1) {
                data.append("}");
            } else {
                data.append("},");
            }
        }
        data.append("]}");
        return data.toString();
    }

    /**
     * Each value entry is read for day, enable, page, rc and tpc. The numeric keys are required
     * Longs, and an enable value that decodes as anything other than a Boolean throws
     * ClassCastException at the cast.
     */
    public static ValueResult parsePushResult(String src) {
        JsonDecoder json = new JsonDecoder();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) json.decode(src);
        ValueResult pushResultMessage = new ValueResult();

        pushResultMessage.setId((String) map.get("id"));
        JsonArray value_array = (JsonArray) map.get("val");
        List<TopicValue> val = new ArrayList<TopicValue>();
        for (int i = 0; i < value_array.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> valueMap = (Map<String, Object>) value_array.get(i);
            TopicValue pV = new TopicValue();
            pV.setDay(((Long) valueMap.get("day")).intValue());
            pV.setEnable((Boolean) valueMap.get("enable"));
            pV.setPage(((Long) valueMap.get("page")).intValue());
            pV.setRc(((Long) valueMap.get("rc")).intValue());
            pV.setTpc((String) valueMap.get("tpc"));
            val.add(pV);
        }
        pushResultMessage.setVal(val.toArray(new TopicValue[0]));
        return pushResultMessage;
    }
}
