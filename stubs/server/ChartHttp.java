/*
 * Stand-in for the broker's chart server (part of the HTTP stand-ins), drawn from the Market's
 * daily price history:
 *   /chart/hdata.php?symbol=00700.HK&delay=0&ftype=1  the daily bars as gzipped CSV, read by the
 *       chart screen (app.chart.tech.TechChartService): a header line, then
 *       time,open,high,low,close,volume oldest first; time is yyyy-MM-dd HH:mm:ss for ftype 0 and
 *       5 (the scales the app parses with a time of day), else yyyy-MM-dd. A product without
 *       history gets the header alone.
 *   /chart/chart.php?stock=00700.HK&type=0&width=300&height=200&real=1  a PNG of the closing
 *       prices, the chart image of the quote screens (marketinfo.views.ChartView).
 * The symbol is the product code, a dot and the exchange's short form (HKEX: HK, SHA/SZA: SH) or
 * the exchange code itself. The app reaches it through user_setting NVChartURLMapping and
 * -Dboa.chart.base (BOAApplication's chart URLs).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class ChartHttp implements StandInServers.Service {

    public void install(final StandInServers servers) {
        final Market market = servers.market;
        servers.http.context("/chart/hdata.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = query(exchange);
                Market.Product p = product(market, q.get("symbol"));
                if (p == null) {
                    HttpStandIn.send(exchange, 404, "text/plain; charset=utf-8", "No such symbol: " + q.get("symbol"));
                    return;
                }
                String ftype = q.get("ftype") == null ? "" : q.get("ftype").trim();
                boolean withTime = ftype.equals("0") || ftype.equals("5");
                StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume\n");
                for (Market.Bar b : market.dailyBars(p)) {
                    csv.append(b.date).append(withTime ? " 16:00:00" : "").append(',')
                            .append(Market.price(b.open)).append(',').append(Market.price(b.high)).append(',')
                            .append(Market.price(b.low)).append(',').append(Market.price(b.close)).append(',')
                            .append(b.volume).append('\n');
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                    gz.write(csv.toString().getBytes(StandardCharsets.UTF_8));
                }
                StandInServers.log("chart data " + p.key() + " ftype " + ftype);
                send(exchange, "application/x-gzip", bytes.toByteArray());
            }
        });
        servers.http.context("/chart/chart.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = query(exchange);
                Market.Product p = product(market, q.get("stock"));
                List<Market.Bar> bars = p == null ? null : market.dailyBars(p);
                int width = number(q.get("width"));
                int height = number(q.get("height"));
                if (bars == null || bars.isEmpty() || width <= 0 || height <= 0 || width > 4000 || height > 4000) {
                    HttpStandIn.send(exchange, 404, "text/plain; charset=utf-8",
                            "No chart for " + q.get("stock") + " at " + width + "x" + height);
                    return;
                }
                send(exchange, "image/png", png(bars, width, height));
            }
        });
    }

    /** The closing prices as a line over the whole image, lowest close at the bottom. */
    static byte[] png(List<Market.Bar> bars, int width, int height) throws IOException {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (Market.Bar b : bars) {
            min = Math.min(min, b.close);
            max = Math.max(max, b.close);
        }
        if (max == min) {
            max += 1;
            min -= 1;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bars.get(bars.size() - 1).close >= bars.get(0).close ? Color.GREEN : Color.RED);
        g.setStroke(new BasicStroke(Math.max(1, height / 100f)));
        int n = bars.size();
        int px = 0, py = 0;
        for (int i = 0; i < n; i++) {
            int x = n == 1 ? width / 2 : (int) Math.round(i * (width - 1.0) / (n - 1));
            int y = (int) Math.round((height - 1) - (bars.get(i).close - min) / (max - min) * (height - 1));
            if (i > 0) g.drawLine(px, py, x, y);
            else if (n == 1) g.fillRect(x - 1, y - 1, 3, 3);
            px = x;
            py = y;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** "00700.HK", "700.HK", "600519.SH", "600519.SHA" or "AAPL.US": the code, then the exchange. */
    static Market.Product product(Market market, String symbol) {
        if (symbol == null || symbol.lastIndexOf('.') <= 0) return null;
        String code = symbol.substring(0, symbol.lastIndexOf('.')).trim().replaceFirst("^0+", "");
        String where = symbol.substring(symbol.lastIndexOf('.') + 1).trim().toUpperCase(Locale.ENGLISH);
        synchronized (market) {
            for (Market.Product p : market.products.values()) {
                String shortExchange = p.exchange.equals("HKEX") ? "HK" : p.exchange.matches("SHA|SZA") ? "SH" : p.exchange;
                if (p.code.replaceFirst("^0+", "").equalsIgnoreCase(code) && (where.equals(p.exchange) || where.equals(shortExchange))) {
                    return p;
                }
            }
        }
        return null;
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
