/*
 * Sends a quote enquiry URL, parses the JSON reply into model objects and notifies listeners
 * through a broadcast. Callers pass one of the three lowercase action strings. The response
 * callback picks a parser by that string, stores the result in resultObj under an uppercase key,
 * then broadcasts an Intent whose action is that same key. A reply whose errorCode is "-42"
 * instead triggers a ForceLogout broadcast through the global context, and nothing is stored. Both
 * request methods share the parsing rules and differ only in HTTP verb, form fields and how the
 * body is decoded.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.content.Intent;

import base.app.debug.util.DebugLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import hk.com.lanberel.util.HttpClient2;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPhillip;
import hk.lanberel.ketradepro.marketinfo.models.IndexPhillip;
import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that sends quote requests and hands results to receivers. Results are not
 * put in the broadcast Intents; a receiver reads them from resultObj, under the action it listens
 * for, after getting that action.
 */
public class HttpConnectionManager
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking; every caller shares resultObj through this one instance.
     */
    private static HttpConnectionManager ourInstance = new HttpConnectionManager();
    /**
     * Caller-facing action strings compared against actionName; they are not the broadcast
     * actions. For example, passing "quote_enq_world_indices" makes the reply broadcast as
     * "QUOTE_ENQ_WORLD_INDICES_CALL". These fields are public and not final, and the callbacks
     * read them when the reply arrives, so reassigning one changes which actionName values are
     * recognised.
     */
    public String QUOTE_ENQ_WORLD_INDICES = "quote_enq_world_indices";
    /**
     * Selects the top counters parser; its reply is broadcast as "QUOTE_ENQ_TOP_COUNTER", not
     * under this value.
     */
    public String QUOTE_ENQ_TOP_COUNTER = "quote_enq_top_counters";
    /**
     * Selects the company info parser, whose result is broadcast as "QUOTE_ENQ_CO_INFO". An
     * actionName matching none of the three values is still parsed and checked for the logout
     * code, but produces no stored result and no broadcast.
     */
    public String QUOTE_ENQ_CO_INFO = "quote_enq_co_info";
    /**
     * The last parsed response of each broadcast action, so a receiver reads its own action's
     * result even when another action's response is stored meanwhile: a List<MarketPhillip>
     * under "QUOTE_ENQ_TOP_COUNTER", a CoInfoPhillip under "QUOTE_ENQ_CO_INFO" and a
     * List<IndexPhillip> under "QUOTE_ENQ_WORLD_INDICES_CALL".
     */
    public final Map<String, Object> resultObj = new ConcurrentHashMap<String, Object>();

    /**
     * Returns the single eagerly built instance; callers must go through it because resultObj
     * lives on the instance.
     */
    public static HttpConnectionManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Sends a POST carrying the login and session identifiers; results arrive through the callback
     * below. The callback keeps the given context and uses it to send the result broadcast, so it
     * must still be usable when the reply comes. actionName must equal one of the three action
     * fields to get any broadcast. A null actionName throws inside the callback, where the outer
     * catch prints it and nothing is broadcast.
     */
    public void sendHttpRequest(final Context context, String url, final String actionName) throws Exception
    {
        String message = "-------------------- input_url : " + url;

        // The identifiers are read from MarketInfoConfig when this method runs and fixed into the
        // form body, so a later session change does not alter a request already built.
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("login_id", MarketInfoConfig.getInstance().getPhillip_client_acc_id());
        formBody.add("session_id", MarketInfoConfig.getInstance().getPhillip_session_id());

        // Uses the static HttpClient2.post; the GET method below goes through
        // HttpClient2.getInstance() instead.
        HttpClient2.post(url, formBody.build(), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Transport failures are only logged: there is no broadcast and no resultObj
                // entry, so a receiver waiting for the action hears nothing for this request.
                DebugLog.start("-------------------- onFailure : ").append(e.toString()).toString();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Reads the whole body as a string before the status is checked; the body can be
                // consumed only once, so all later parsing works from this string.
                String string = response.body().string();

                try
                {
                    // A status outside 2xx throws here and lands in the outer catch, which only
                    // prints the stack trace; nothing is stored or broadcast.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                    JSONObject jObject = null;
                    try
                    {
                        // A body that is not a JSON object throws JSONException into the inner
                        // catch, ending the handling with no broadcast.
                        jObject = new JSONObject(string);

                        try
                        {
                            // getString throws when errorCode or error is missing, and the catch
                            // below swallows that so normal replies go on to parsing. A reply
                            // carrying an errorCode other than "-42" also goes on and is parsed
                            // like a normal reply.
                            String errorCode = jObject.getString("errorCode");
                            String error = jObject.getString("error");
                            String errorCodeMessage = "msgmsg1 : " + errorCode;
                            String errorMessage = "msgmsg2 : " + error;
                            // Code "-42" sends the intent that AppContext.createIntent builds from
                            // the error text. It goes through the global application context
                            // rather than the caller's context. The method then returns before
                            // anything is stored, so the action's own receiver gets no broadcast
                            // and resultObj keeps its earlier value.
                            if (errorCode.equals("-42"))
                            {
                                AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("ForceLogout", "message_prompt", error));
                                errorCodeMessage = "msgmsg1 : " + errorCode;
                                errorMessage = "msgmsg2 : " + error;
                                return;
                            }
                        } catch (Throwable ex)
                        {
                            // Responses without an error code are handled below
                        }
                        // World indices are tested first; any other actionName falls into this
                        // branch, where only the top counters and company info values are handled.
                        if (!actionName.equals(QUOTE_ENQ_WORLD_INDICES))
                        {
                            // For example, a reply {"top_counters":[{"s_symbol":"X"}]} gives a
                            // one-element list whose symbol is "X" and whose other fields are all
                            // null.
                            if (actionName.equals(QUOTE_ENQ_TOP_COUNTER))
                            {


                                List<MarketPhillip> list = new ArrayList<>();
                                // A missing top_counters key throws JSONException, so nothing is
                                // stored or broadcast. getString hands back the value as text,
                                // whether it came as a nested array or as a string holding one,
                                // and the JSONArray constructor reparses that text. An empty array
                                // yields an empty list that is still stored and broadcast.
                                String top_counters = jObject.getString("top_counters");
                                if (top_counters != null)
                                {
                                    JSONArray arr = new JSONArray(top_counters);
                                    // Each element must be a JSON object. A non-object element
                                    // makes getJSONObject throw, and the whole list is dropped
                                    // rather than stored partly built.
                                    for (int i = 0; i < arr.length(); i++)
                                    {
                                        // top_counters
                                        JSONObject obj = arr.getJSONObject(i);

                                        MarketPhillip m = new MarketPhillip();
                                        // Every field is optional: has() guards getString so an
                                        // absent key becomes null instead of throwing, while a
                                        // present key is kept as its text form, numbers included.
                                        String l_day_open = obj.has("l_day_open") ? obj.getString("l_day_open") : null;
                                        String l_day_high = obj.has("l_day_high") ? obj.getString("l_day_high") : null;
                                        String l_day_low = obj.has("l_day_low") ? obj.getString("l_day_low") : null;
                                        String l_last = obj.has("l_last") ? obj.getString("l_last") : null;
                                        String l_change = obj.has("l_change") ? obj.getString("l_change") : null;
                                        String l_vol = obj.has("l_vol") ? obj.getString("l_vol") : null;
                                        String l_value = obj.has("l_value") ? obj.getString("l_value") : null;
                                        String l_prev = obj.has("l_prev") ? obj.getString("l_prev") : null;
                                        String l_timestamp = obj.has("l_timestamp") ? obj.getString("l_timestamp") : null;
                                        String l_chgpct = obj.has("l_chgpct") ? obj.getString("l_chgpct") : null;
                                        String s_symbol = obj.has("s_symbol") ? obj.getString("s_symbol") : null;
                                        String s_longname = obj.has("s_longname") ? obj.getString("s_longname") : null;
                                        String s_altname1 = obj.has("s_altname1") ? obj.getString("s_altname1") : null;
                                        String s_altname2 = obj.has("s_altname2") ? obj.getString("s_altname2") : null;
                                        String delay_indicator = obj.has("delay_indicator") ? obj.getString("delay_indicator") : null;
                                        // The setters copy the parsed fields one for one, and the
                                        // key names match the setter names, so a new field needs
                                        // both a read above and a setter call here.
                                        m.setL_day_open(l_day_open);
                                        m.setL_day_high(l_day_high);
                                        m.setL_day_low(l_day_low);
                                        m.setL_last(l_last);
                                        m.setL_change(l_change);
                                        m.setL_vol(l_vol);
                                        m.setL_value(l_value);
                                        m.setL_prev(l_prev);
                                        m.setL_timestamp(l_timestamp);
                                        m.setL_chgpct(l_chgpct);
                                        m.setS_symbol(s_symbol);
                                        m.setS_longname(s_longname);
                                        m.setS_altname1(s_altname1);
                                        m.setS_altname2(s_altname2);
                                        m.setDelay_indicator(delay_indicator);

                                        // Elements keep the order they have in the reply.
                                        list.add(m);
                                    }
                                }
                                // Stored before the broadcast, so a receiver reading resultObj on
                                // this action finds this list. That holds only until the next
                                // response of this action overwrites it.
                                resultObj.put("QUOTE_ENQ_TOP_COUNTER", list);
                                Intent intent = new Intent();
                                intent.setAction("QUOTE_ENQ_TOP_COUNTER");
                                context.sendBroadcast(intent);
                            } else if (actionName.equals(QUOTE_ENQ_CO_INFO))
                            {
                                CoInfoPhillip c = new CoInfoPhillip();

                                // Company info fields are read from the top-level object, not from
                                // a nested array. All of them are optional, so a reply lacking
                                // every key still stores and broadcasts a CoInfoPhillip with all
                                // fields null.
                                String coinfo_type = jObject.has("coinfo_type") ? jObject.getString("coinfo_type") : null;
                                String counter_id = jObject.has("counter_id") ? jObject.getString("counter_id") : null;
                                String exchange_code = jObject.has("exchange_code") ? jObject.getString("exchange_code") : null;
                                String product_code = jObject.has("product_code") ? jObject.getString("product_code") : null;
                                String name = jObject.has("name") ? jObject.getString("name") : null;
                                String group_row = jObject.has("group_row") ? jObject.getString("group_row") : null;
                                String desc = jObject.has("desc") ? jObject.getString("desc") : null;
                                String long_desc = jObject.has("long_desc") ? jObject.getString("long_desc") : null;
                                String partition_desc = jObject.has("partition_desc") ? jObject.getString("partition_desc") : null;
                                String partition = jObject.has("partition") ? jObject.getString("partition") : null;
                                String titlevalue = jObject.has("titlevalue") ? jObject.getString("titlevalue") : null;

                                c.setCoinfo_type(coinfo_type);
                                c.setCounter_id(counter_id);
                                c.setExchange_code(exchange_code);
                                c.setProduct_code(product_code);
                                c.setName(name);
                                c.setGroup_row(group_row);
                                c.setDesc(desc);
                                c.setLong_desc(long_desc);
                                c.setPartition_desc(partition_desc);
                                c.setPartition(partition);
                                c.setTitlevalue(titlevalue);
                                // Put before the broadcast, as for top counters, so the receiver
                                // of "QUOTE_ENQ_CO_INFO" finds this object; the next reply of this
                                // action replaces it.
                                resultObj.put("QUOTE_ENQ_CO_INFO", c);
                                Intent intent = new Intent();
                                intent.setAction("QUOTE_ENQ_CO_INFO");
                                context.sendBroadcast(intent);
                            }
                        } else
                        {


                            List<IndexPhillip> list_phillip = new ArrayList<>();
                            // world_indices, msgnum and type must all be present. If any one is
                            // missing, JSONException is thrown before the list is built, so
                            // nothing is stored or broadcast.
                            String world_indices = jObject.getString("world_indices");
                            String msgnum = jObject.getString("msgnum");
                            String type = jObject.getString("type");
                            if (world_indices != null)
                            {
                                JSONArray arr = new JSONArray(world_indices);
                                // Same element rules as for top counters: an element that is not
                                // an object drops the whole list, and missing fields become null.
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    // world_indices
                                    JSONObject obj = arr.getJSONObject(i);
                                    IndexPhillip idx = new IndexPhillip();
                                    String l_day_open = obj.has("l_day_open") ? obj.getString("l_day_open") : null;
                                    String l_day_high = obj.has("l_day_high") ? obj.getString("l_day_high") : null;
                                    String l_day_low = obj.has("l_day_low") ? obj.getString("l_day_low") : null;
                                    String l_last = obj.has("l_last") ? obj.getString("l_last") : null;
                                    String l_change = obj.has("l_change") ? obj.getString("l_change") : null;
                                    String l_vol = obj.has("l_vol") ? obj.getString("l_vol") : null;
                                    String l_value = obj.has("l_value") ? obj.getString("l_value") : null;
                                    String l_prev = obj.has("l_prev") ? obj.getString("l_prev") : null;
                                    String l_timestamp = obj.has("l_timestamp") ? obj.getString("l_timestamp") : null;
                                    String l_chgpct = obj.has("l_chgpct") ? obj.getString("l_chgpct") : null;
                                    String s_symbol = obj.has("s_symbol") ? obj.getString("s_symbol") : null;
                                    String s_longname = obj.has("s_longname") ? obj.getString("s_longname") : null;
                                    String s_altname1 = obj.has("s_altname1") ? obj.getString("s_altname1") : null;
                                    String s_altname2 = obj.has("s_altname2") ? obj.getString("s_altname2") : null;
                                    // Index entries carry counter_id and pmp_topic where top
                                    // counters carry delay_indicator; the other fields match the
                                    // MarketPhillip mapping.
                                    String counter_id = obj.has("counter_id") ? obj.getString("counter_id") : null;
                                    String pmp_topic = obj.has("pmp_topic") ? obj.getString("pmp_topic") : null;
                                    idx.setL_day_open(l_day_open);
                                    idx.setL_day_high(l_day_high);
                                    idx.setL_day_low(l_day_low);
                                    idx.setL_last(l_last);
                                    idx.setL_change(l_change);
                                    idx.setL_vol(l_vol);
                                    idx.setL_value(l_value);
                                    idx.setL_prev(l_prev);
                                    idx.setL_timestamp(l_timestamp);
                                    idx.setL_chgpct(l_chgpct);
                                    idx.setS_symbol(s_symbol);
                                    idx.setS_longname(s_longname);
                                    idx.setS_altname1(s_altname1);
                                    idx.setS_altname2(s_altname2);
                                    idx.setCounter_id(counter_id);
                                    idx.setPmp_topic(pmp_topic);

                                    list_phillip.add(idx);
                                }
                            }

                            // Stored under the same key that becomes the broadcast action, so the
                            // receiver of "QUOTE_ENQ_WORLD_INDICES_CALL" reads this list from
                            // resultObj.
                            resultObj.put("QUOTE_ENQ_WORLD_INDICES_CALL", list_phillip);
                            Intent intent = new Intent();
                            intent.setAction("QUOTE_ENQ_WORLD_INDICES_CALL");
                            context.sendBroadcast(intent);
                        }
                    } catch (JSONException e)
                    {
                        // Any JSON failure during parsing ends here without a broadcast or a
                        // stored result; resultObj keeps whatever the last good reply of that
                        // action put there.
                        String exceptionMessage = "JSONException = " + e.toString();
                    }
                } catch (Exception e)
                {
                    // Catches the status IOException and runtime failures such as a null
                    // actionName. They are printed and, as with JSON errors, no broadcast follows.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same parsing and broadcasts as sendHttpRequest, but sent as a GET with no login_id or
     * session_id form fields, through HttpClient2.getInstance().
     */
    public void sendHttpRequest_getMethod(final Context context, String url, final String actionName) throws Exception
    {
        String message = "-------------------- input_url : " + url;

        // Goes through the HttpClient2 instance's get rather than the static post, with no form
        // body, so no login or session fields are added here.
        HttpClient2.getInstance().get(url, new Callback()
        {
            // Transport failures are dropped without even a log entry, and no broadcast follows.
            @Override
            public void onFailure(Call call, IOException e)
            {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                try
                {
                    // Here the status is checked before the body is read; a reply outside 2xx goes
                    // to the outer catch with no broadcast.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                    // Decodes the body bytes as UTF-8 whatever charset the response declares,
                    // unlike string() in the POST handler, which follows the declared charset.
                    String string = new String(response.body().bytes(), "UTF-8");

                    JSONObject jObject = null;
                    try
                    {
                        // From here the handling matches the POST callback step for step. A
                        // parsing change in one method needs the same change in the other, or the
                        // two paths will store different shapes under the same keys.
                        jObject = new JSONObject(string);

                        try
                        {
                            String errorCode = jObject.getString("errorCode");
                            String error = jObject.getString("error");
                            String errorCodeMessage = "msgmsg1 : " + errorCode;
                            String errorMessage = "msgmsg2 : " + error;
                            // Same logout check as the POST handler: "-42" sends ForceLogout
                            // through the global context and returns before anything is stored or
                            // broadcast.
                            if (errorCode.equals("-42"))
                            {
                                AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("ForceLogout", "message_prompt", error));
                                errorCodeMessage = "msgmsg1 : " + errorCode;
                                errorMessage = "msgmsg2 : " + error;
                                return;
                            }
                        } catch (Throwable ex)
                        {
                            // Responses without an error code are handled below
                        }
                        // Branch selection by actionName, identical to the POST handler.
                        if (!actionName.equals(QUOTE_ENQ_WORLD_INDICES))
                        {
                            if (actionName.equals(QUOTE_ENQ_TOP_COUNTER))
                            {


                                List<MarketPhillip> list = new ArrayList<>();
                                // A missing top_counters key aborts with JSONException; otherwise
                                // the value's text is reparsed as a JSONArray.
                                String top_counters = jObject.getString("top_counters");
                                if (top_counters != null)
                                {
                                    JSONArray arr = new JSONArray(top_counters);
                                    // One MarketPhillip per element, in order; a non-object
                                    // element drops the whole list.
                                    for (int i = 0; i < arr.length(); i++)
                                    {
                                        // top_counters
                                        JSONObject obj = arr.getJSONObject(i);

                                        MarketPhillip m = new MarketPhillip();
                                        // Absent keys become null through the has() guard; present
                                        // ones are kept as text.
                                        String l_day_open = obj.has("l_day_open") ? obj.getString("l_day_open") : null;
                                        String l_day_high = obj.has("l_day_high") ? obj.getString("l_day_high") : null;
                                        String l_day_low = obj.has("l_day_low") ? obj.getString("l_day_low") : null;
                                        String l_last = obj.has("l_last") ? obj.getString("l_last") : null;
                                        String l_change = obj.has("l_change") ? obj.getString("l_change") : null;
                                        String l_vol = obj.has("l_vol") ? obj.getString("l_vol") : null;
                                        String l_value = obj.has("l_value") ? obj.getString("l_value") : null;
                                        String l_prev = obj.has("l_prev") ? obj.getString("l_prev") : null;
                                        String l_timestamp = obj.has("l_timestamp") ? obj.getString("l_timestamp") : null;
                                        String l_chgpct = obj.has("l_chgpct") ? obj.getString("l_chgpct") : null;
                                        String s_symbol = obj.has("s_symbol") ? obj.getString("s_symbol") : null;
                                        String s_longname = obj.has("s_longname") ? obj.getString("s_longname") : null;
                                        String s_altname1 = obj.has("s_altname1") ? obj.getString("s_altname1") : null;
                                        String s_altname2 = obj.has("s_altname2") ? obj.getString("s_altname2") : null;
                                        String delay_indicator = obj.has("delay_indicator") ? obj.getString("delay_indicator") : null;
                                        m.setL_day_open(l_day_open);
                                        m.setL_day_high(l_day_high);
                                        m.setL_day_low(l_day_low);
                                        m.setL_last(l_last);
                                        m.setL_change(l_change);
                                        m.setL_vol(l_vol);
                                        m.setL_value(l_value);
                                        m.setL_prev(l_prev);
                                        m.setL_timestamp(l_timestamp);
                                        m.setL_chgpct(l_chgpct);
                                        m.setS_symbol(s_symbol);
                                        m.setS_longname(s_longname);
                                        m.setS_altname1(s_altname1);
                                        m.setS_altname2(s_altname2);
                                        m.setDelay_indicator(delay_indicator);

                                        list.add(m);
                                    }
                                }
                                // Overwrites the action's result that the POST path also writes.
                                resultObj.put("QUOTE_ENQ_TOP_COUNTER", list);
                                Intent intent = new Intent();
                                intent.setAction("QUOTE_ENQ_TOP_COUNTER");
                                context.sendBroadcast(intent);
                            } else if (actionName.equals(QUOTE_ENQ_CO_INFO))
                            {
                                CoInfoPhillip c = new CoInfoPhillip();

                                // Read from the top-level object; every key is optional, so the
                                // object is stored and broadcast even when all its fields are
                                // null.
                                String coinfo_type = jObject.has("coinfo_type") ? jObject.getString("coinfo_type") : null;
                                String counter_id = jObject.has("counter_id") ? jObject.getString("counter_id") : null;
                                String exchange_code = jObject.has("exchange_code") ? jObject.getString("exchange_code") : null;
                                String product_code = jObject.has("product_code") ? jObject.getString("product_code") : null;
                                String name = jObject.has("name") ? jObject.getString("name") : null;
                                String group_row = jObject.has("group_row") ? jObject.getString("group_row") : null;
                                String desc = jObject.has("desc") ? jObject.getString("desc") : null;
                                String long_desc = jObject.has("long_desc") ? jObject.getString("long_desc") : null;
                                String partition_desc = jObject.has("partition_desc") ? jObject.getString("partition_desc") : null;
                                String partition = jObject.has("partition") ? jObject.getString("partition") : null;
                                String titlevalue = jObject.has("titlevalue") ? jObject.getString("titlevalue") : null;

                                c.setCoinfo_type(coinfo_type);
                                c.setCounter_id(counter_id);
                                c.setExchange_code(exchange_code);
                                c.setProduct_code(product_code);
                                c.setName(name);
                                c.setGroup_row(group_row);
                                c.setDesc(desc);
                                c.setLong_desc(long_desc);
                                c.setPartition_desc(partition_desc);
                                c.setPartition(partition);
                                c.setTitlevalue(titlevalue);
                                // Overwrites whichever company info either request method stored
                                // last, then broadcasts so receivers read this one.
                                resultObj.put("QUOTE_ENQ_CO_INFO", c);
                                Intent intent = new Intent();
                                intent.setAction("QUOTE_ENQ_CO_INFO");
                                context.sendBroadcast(intent);
                            }
                        } else
                        {


                            List<IndexPhillip> list_phillip = new ArrayList<>();
                            // All three keys are required here too; if any is missing, nothing is
                            // stored or broadcast.
                            String world_indices = jObject.getString("world_indices");
                            String msgnum = jObject.getString("msgnum");
                            String type = jObject.getString("type");
                            if (world_indices != null)
                            {
                                JSONArray arr = new JSONArray(world_indices);
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    // world_indices
                                    JSONObject obj = arr.getJSONObject(i);
                                    // Same IndexPhillip mapping as in the POST handler, including
                                    // counter_id and pmp_topic.
                                    IndexPhillip idx = new IndexPhillip();
                                    String l_day_open = obj.has("l_day_open") ? obj.getString("l_day_open") : null;
                                    String l_day_high = obj.has("l_day_high") ? obj.getString("l_day_high") : null;
                                    String l_day_low = obj.has("l_day_low") ? obj.getString("l_day_low") : null;
                                    String l_last = obj.has("l_last") ? obj.getString("l_last") : null;
                                    String l_change = obj.has("l_change") ? obj.getString("l_change") : null;
                                    String l_vol = obj.has("l_vol") ? obj.getString("l_vol") : null;
                                    String l_value = obj.has("l_value") ? obj.getString("l_value") : null;
                                    String l_prev = obj.has("l_prev") ? obj.getString("l_prev") : null;
                                    String l_timestamp = obj.has("l_timestamp") ? obj.getString("l_timestamp") : null;
                                    String l_chgpct = obj.has("l_chgpct") ? obj.getString("l_chgpct") : null;
                                    String s_symbol = obj.has("s_symbol") ? obj.getString("s_symbol") : null;
                                    String s_longname = obj.has("s_longname") ? obj.getString("s_longname") : null;
                                    String s_altname1 = obj.has("s_altname1") ? obj.getString("s_altname1") : null;
                                    String s_altname2 = obj.has("s_altname2") ? obj.getString("s_altname2") : null;
                                    String counter_id = obj.has("counter_id") ? obj.getString("counter_id") : null;
                                    String pmp_topic = obj.has("pmp_topic") ? obj.getString("pmp_topic") : null;
                                    idx.setL_day_open(l_day_open);
                                    idx.setL_day_high(l_day_high);
                                    idx.setL_day_low(l_day_low);
                                    idx.setL_last(l_last);
                                    idx.setL_change(l_change);
                                    idx.setL_vol(l_vol);
                                    idx.setL_value(l_value);
                                    idx.setL_prev(l_prev);
                                    idx.setL_timestamp(l_timestamp);
                                    idx.setL_chgpct(l_chgpct);
                                    idx.setS_symbol(s_symbol);
                                    idx.setS_longname(s_longname);
                                    idx.setS_altname1(s_altname1);
                                    idx.setS_altname2(s_altname2);
                                    idx.setCounter_id(counter_id);
                                    idx.setPmp_topic(pmp_topic);

                                    list_phillip.add(idx);
                                }
                            }

                            // Shares its key with the POST path, so the latest reply from either
                            // method wins.
                            resultObj.put("QUOTE_ENQ_WORLD_INDICES_CALL", list_phillip);
                            Intent intent = new Intent();
                            intent.setAction("QUOTE_ENQ_WORLD_INDICES_CALL");
                            context.sendBroadcast(intent);
                        }
                    } catch (JSONException e)
                    {
                        // Malformed or incomplete JSON ends the handling with no stored result and
                        // no broadcast.
                        String exceptionMessage = "JSONException = " + e.toString();
                    }
                } catch (Exception e)
                {
                    // Prints the status IOException or any runtime failure; no broadcast follows.
                    e.printStackTrace();
                }
            }
        });
    }

}
