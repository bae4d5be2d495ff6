/*
 * Stand-in (server): the push server's device binding, over HTTP at /push/ (the app's
 * ExtendedApplication.pushUrl, set by the boa.push.url property). get_bind_status tells whether
 * a device is bound and which message types (TRADE, PALERT, INBOX) it receives; bind_device binds
 * (enabled=Y) or unbinds (N) it; replace_mappings stores the per-type switches. State is per device.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushHttp implements StandInServers.Service {

    static final String[] TYPES = {"TRADE", "PALERT", "INBOX"};

    /** One device's binding on the push server. */
    public static class Binding {
        public String mapping = "";
        public String token = "";
        public boolean bound;
        public final Map<String, String> types = new LinkedHashMap<String, String>();

        Binding() {
            for (String t : TYPES) types.put(t, "Y");
        }
    }

    /** device_id -> its binding */
    public static final Map<String, Binding> devices = new LinkedHashMap<String, Binding>();

    public void install(final StandInServers servers) {
        servers.http.context("/push/", exchange -> answer(exchange));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = LoginPages.query(exchange);
        String device = q.get("device_id");
        if (device == null || device.isEmpty()) {
            HttpStandIn.send(exchange, 400, "application/json", "{\"code\":\"1\",\"msg\":\"device_id missing\"}");
            return;
        }
        String json;
        // Bindings live only in the static devices map, so every StandInServers started in this
        // program shares them and they are gone when it stops. Unlike a push server that rejects
        // unknown devices, a device_id not seen before is answered here as a fresh binding:
        // unbound, with every message type on.
        synchronized (devices) {
            Binding b = devices.get(device);
            if (b == null) devices.put(device, b = new Binding());
            if (q.get("token") != null) b.token = q.get("token");
            if (action.equals("get_bind_status")) {
                StringBuilder status = new StringBuilder("[");
                for (Map.Entry<String, String> t : b.types.entrySet()) {
                    if (status.length() > 1) status.append(',');
                    status.append("{\"msg_type\":\"").append(t.getKey()).append("\",\"enabled\":\"").append(t.getValue()).append("\"}");
                }
                status.append(']');
                json = "{\"status\":" + quote(status.toString()) + ",\"bind_account\":" + quote(b.bound ? b.mapping : "")
                        + ",\"bind_account_enabled\":\"" + (b.bound ? "Y" : "N") + "\"}";
            } else if (action.equals("bind_device")) {
                b.bound = "Y".equals(q.get("enabled"));
                b.mapping = q.getOrDefault("mapping", "");
                json = "{\"code\":\"0\",\"msg\":\"" + (b.bound ? "Push messages on" : "Push messages off") + "\"}";
            } else if (action.equals("replace_mappings")) {
                String[] enabled = q.getOrDefault("enabled", "").split(",");
                String[] mappings = q.getOrDefault("mapping", "").split(",");
                if (!b.bound) {
                    json = "{\"code\":\"2\",\"msg\":\"Device not bound\"}";
                } else if (enabled.length != TYPES.length || mappings.length != TYPES.length) {
                    json = "{\"code\":\"1\",\"msg\":\"Bad mapping\"}";
                } else {
                    for (int i = 0; i < TYPES.length; i++) b.types.put(TYPES[i], "Y".equals(enabled[i]) ? "Y" : "N");
                    json = "{\"code\":\"0\",\"msg\":\"\"}";
                }
            } else {
                HttpStandIn.send(exchange, 404, "application/json", "{\"code\":\"404\",\"msg\":\"unknown\"}");
                return;
            }
        }
        HttpStandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
