/*
 * Stand-in for the broker's market data (part of the trade/price server stand-ins): a list of
 * products whose prices move, the exchanges with their order types and holidays, and the
 * currencies with their rates, and each product's daily price history. The trade server answers
 * product and quote enquiries from it; the price server streams it; ChartHttp charts its history.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class Market {

    /** Told whenever a product's price or book changes. */
    public interface Listener {
        void onMove(Product product);
    }

    public static class Product {
        public final String exchange, code, product_group, product_type, contract_month, ccy;
        public final String[] names; // eng, big5, gb
        public final int lot;
        public final String counterId;
        public double prevClose, open, high, low, last, bid, ask;
        public long volume, bidQty, askQty;
        public double turnover;
        public boolean suspended;
        public long updated = System.currentTimeMillis();
        /** The last trades, newest first: "HH:mm:ss,price,qty". */
        final List<String> trades = new ArrayList<String>();
        /** The closed trading days before today, oldest first; empty for a product listed today. */
        final List<Bar> history = new ArrayList<Bar>();

        Product(String exchange, String code, String eng, String big5, String gb, int lot, String ccy,
                String group, String type, String month, String counterId, double close) {
            this.exchange = exchange;
            this.code = code;
            this.names = new String[] {eng, big5, gb};
            this.lot = lot;
            this.ccy = ccy;
            this.product_group = group;
            this.product_type = type;
            this.contract_month = month;
            this.counterId = counterId;
            this.prevClose = close;
        }

        public String key() {
            return exchange + ":" + code;
        }

        /** The name in a request's language ("eng", "big5" or "gb"; anything else is English). */
        public String name(String language) {
            if ("big5".equals(language)) return names[1];
            if ("gb".equals(language)) return names[2];
            return names[0];
        }
    }

    /** One trading day of a product: yyyy-MM-dd, open, high, low, close and volume. */
    public static class Bar {
        public final String date;
        public final double open, high, low, close;
        public final long volume;

        Bar(String date, double open, double high, double low, double close, long volume) {
            this.date = date;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }

    public static class Exchange {
        public final String code, ccy;
        /** order type, internet enabled (Y/N); the first one is the default */
        public final String[][] orderTypes;
        public final Set<String> holidays = new TreeSet<String>(); // yyyy-MM-dd
        public boolean orderInput = true;

        Exchange(String code, String ccy, String[][] orderTypes) {
            this.code = code;
            this.ccy = ccy;
            this.orderTypes = orderTypes;
        }

        public boolean isTradingDay(Calendar day) {
            int dow = day.get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) return false;
            return !holidays.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()));
        }

        /**
         * The non-trading days met while counting tradingDays trading days from tomorrow, so that
         * tradingDays + the result calendar days cover them.
         */
        public int holidayCount(int tradingDays) {
            Calendar day = Calendar.getInstance();
            int holidays = 0;
            for (int found = 0; found < tradingDays; ) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                if (isTradingDay(day)) found++; else holidays++;
            }
            return holidays;
        }
    }

    public final Map<String, Product> products = new LinkedHashMap<String, Product>();
    public final Map<String, Exchange> exchanges = new LinkedHashMap<String, Exchange>();
    /** currency -> rate to the base currency (the first one) */
    public final Map<String, Double> rates = new LinkedHashMap<String, Double>();
    /** when the product list last changed, yyyyMMddHHmmss */
    public final String productMasterTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final Random random = new Random(7);
    private Thread ticker;
    private volatile boolean running;

    public static Market sample() {
        Market m = new Market();
        m.rates.put("HKD", 1.0);
        m.rates.put("USD", 7.8);
        m.rates.put("CNY", 1.08);

        String[][] hk = {{"L", "Y"}, {"E", "Y"}, {"A", "Y"}, {"S", "N"}};
        String[][] us = {{"L", "Y"}, {"M", "Y"}};
        m.exchanges.put("HKEX", new Exchange("HKEX", "HKD", hk));
        m.exchanges.put("HKFE", new Exchange("HKFE", "HKD", new String[][] {{"L", "Y"}, {"M", "N"}}));
        m.exchanges.put("US", new Exchange("US", "USD", us));
        m.exchanges.put("SHA", new Exchange("SHA", "CNY", new String[][] {{"L", "Y"}}));
        m.exchanges.put("SGX", new Exchange("SGX", "SGD", new String[][] {{"L", "Y"}, {"M", "Y"}}));
        m.exchanges.get("SHA").orderInput = false; // quotes only
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int y = year; y <= year + 1; y++) {
            m.exchanges.get("HKEX").holidays.add(y + "-01-01");
            m.exchanges.get("HKEX").holidays.add(y + "-12-25");
            m.exchanges.get("HKEX").holidays.add(y + "-12-26");
            m.exchanges.get("HKFE").holidays.addAll(m.exchanges.get("HKEX").holidays);
            m.exchanges.get("US").holidays.add(y + "-01-01");
            m.exchanges.get("US").holidays.add(y + "-07-04");
            m.exchanges.get("US").holidays.add(y + "-12-25");
            m.exchanges.get("SHA").holidays.add(y + "-01-01");
            m.exchanges.get("SHA").holidays.add(y + "-10-01");
            m.exchanges.get("SGX").holidays.add(y + "-01-01");
            m.exchanges.get("SGX").holidays.add(y + "-08-09");
            m.exchanges.get("SGX").holidays.add(y + "-12-25");
        }

        m.add(new Product("HKEX", "00700", "Tencent Holdings", "騰訊控股", "腾讯控股", 100, "HKD", "STK", "S", "", "1700", 318.0));
        m.add(new Product("HKEX", "00005", "HSBC Holdings", "滙豐控股", "汇丰控股", 400, "HKD", "STK", "S", "", "1005", 62.5));
        m.add(new Product("HKEX", "00941", "China Mobile", "中國移動", "中国移动", 500, "HKD", "STK", "S", "", "1941", 70.2));
        m.add(new Product("HKEX", "02800", "Tracker Fund of Hong Kong", "盈富基金", "盈富基金", 500, "HKD", "ETF", "S", "", "2800", 18.5));
        m.add(new Product("HKEX", "01234", "China Lilang", "中國利郎", "中国利郎", 2000, "HKD", "STK", "S", "", "2234", 4.1));
        m.products.get("HKEX:01234").suspended = true;
        String month = new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(new Date());
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        String nextMonth = new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(next.getTime());
        m.add(new Product("HKFE", "HSI" + month, "Hang Seng Index Futures " + month, "恒生指數期貨 " + month, "恒生指数期货 " + month, 1, "HKD", "HSI", "F", month, "3001", 19800));
        m.add(new Product("HKFE", "HSI" + nextMonth, "Hang Seng Index Futures " + nextMonth, "恒生指數期貨 " + nextMonth, "恒生指数期货 " + nextMonth, 1, "HKD", "HSI", "F", nextMonth, "3002", 19820));
        m.add(new Product("US", "AAPL", "Apple Inc.", "蘋果公司", "苹果公司", 1, "USD", "STK", "S", "", "4001", 190.0));
        m.add(new Product("US", "MSFT", "Microsoft Corp.", "微軟", "微软", 1, "USD", "STK", "S", "", "4002", 410.0));
        m.add(new Product("SHA", "600519", "Kweichow Moutai", "貴州茅台", "贵州茅台", 100, "CNY", "STK", "A", "", "5001", 1700.0));
        m.add(new Product("HKEX", "00939", "China Construction Bank", "建設銀行", "建设银行", 1000, "HKD", "STK", "S", "", "1939", 5.6));
        m.add(new Product("SHA", "601939", "China Construction Bank", "建設銀行", "建设银行", 100, "CNY", "STK", "A", "", "5002", 7.2));
        m.add(new Product("HKEX", "01398", "ICBC", "工商銀行", "工商银行", 1000, "HKD", "STK", "S", "", "1398", 4.5));
        m.add(new Product("SHA", "601398", "ICBC", "工商銀行", "工商银行", 100, "CNY", "STK", "A", "", "5003", 5.8));
        m.add(new Product("HKEX", "03988", "Bank of China", "中國銀行", "中国银行", 1000, "HKD", "STK", "S", "", "1988", 3.6));
        m.add(new Product("SHA", "601988", "Bank of China", "中國銀行", "中国银行", 100, "CNY", "STK", "A", "", "5004", 4.5));
        m.add(new Product("HKEX", "00857", "PetroChina", "中國石油", "中国石油", 2000, "HKD", "STK", "S", "", "1857", 7.0));
        m.add(new Product("SHA", "601857", "PetroChina", "中國石油", "中国石油", 100, "CNY", "STK", "A", "", "5005", 8.5));
        m.add(new Product("HKEX", "02318", "Ping An Insurance", "中國平安", "中国平安", 500, "HKD", "STK", "S", "", "1318", 45.0));
        m.add(new Product("SHA", "601318", "Ping An Insurance", "中國平安", "中国平安", 100, "CNY", "STK", "A", "", "5006", 50.0));
        m.add(new Product("HKEX", "00386", "Sinopec Corp", "中國石化", "中国石化", 2000, "HKD", "STK", "S", "", "1386", 4.3));
        m.add(new Product("SHA", "600028", "Sinopec Corp", "中國石化", "中国石化", 100, "CNY", "STK", "A", "", "5007", 6.0));
        // listed today at its offer price, so it has no price history yet
        m.add(new Product("HKEX", "02598", "Harbour Robotics", "港灣機械人", "港湾机器人", 1000, "HKD", "STK", "S", "", "2598", 8.8));
        // Singapore: the Phillip flavour's market (its top counters)
        m.add(new Product("SGX", "D05", "DBS Group Holdings", "星展集團", "星展集团", 100, "SGD", "STK", "S", "", "6001", 38.2));
        m.add(new Product("SGX", "O39", "Oversea-Chinese Banking Corp", "華僑銀行", "华侨银行", 100, "SGD", "STK", "S", "", "6002", 15.1));
        m.add(new Product("SGX", "U11", "United Overseas Bank", "大華銀行", "大华银行", 100, "SGD", "STK", "S", "", "6003", 31.4));
        m.add(new Product("SGX", "Z74", "Singapore Telecommunications", "新加坡電信", "新加坡电信", 100, "SGD", "STK", "S", "", "6004", 2.9));
        m.add(new Product("SGX", "C6L", "Singapore Airlines", "新加坡航空", "新加坡航空", 100, "SGD", "STK", "S", "", "6005", 6.6));

        // three years of daily bars ending at each previous close; a futures month since its listing
        for (Product p : m.products.values()) {
            Calendar listed = Calendar.getInstance();
            if (p.code.equals("02598")) continue;
            if (p.product_type.equals("F")) listed.add(Calendar.MONTH, p.contract_month.equals(month) ? -3 : -2);
            else listed.add(Calendar.YEAR, -3);
            m.fillHistory(p, listed);
        }
        return m;
    }

    /**
     * A random walk back from the previous close over the exchange's trading days since listed,
     * up to yesterday (the same seed for a product every time).
     */
    void fillHistory(Product p, Calendar listed) {
        Exchange ex = exchanges.get(p.exchange);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Random walk = new Random(p.key().hashCode());
        List<Bar> bars = new ArrayList<Bar>();
        Calendar day = Calendar.getInstance();
        double close = p.prevClose;
        while (true) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            if (day.before(listed)) break;
            if (!ex.isTradingDay(day)) continue;
            double before = close / (1 + walk.nextGaussian() * 0.015);
            double tick = tickSize(p.exchange, close);
            double open = round(before * (1 + walk.nextGaussian() * 0.005), tick);
            double high = round(Math.max(open, close) * (1 + Math.abs(walk.nextGaussian()) * 0.006), tick);
            double low = round(Math.min(open, close) * (1 - Math.abs(walk.nextGaussian()) * 0.006), tick);
            long volume = (long) p.lot * (100 + walk.nextInt(2000));
            bars.add(0, new Bar(df.format(day.getTime()), open, high, Math.max(low, tick), round(close, tick), volume));
            close = before;
        }
        p.history.addAll(bars);
    }

    /** A product's daily bars, oldest first: the closed days, then today's once it has traded today. */
    public synchronized List<Bar> dailyBars(Product p) {
        List<Bar> bars = new ArrayList<Bar>(p.history);
        if (p.volume > 0) {
            bars.add(new Bar(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(p.updated)),
                    p.open, p.high, p.low, p.last, p.volume));
        }
        return bars;
    }

    void add(Product p) {
        p.open = p.high = p.low = p.last = p.prevClose;
        p.volume = 0;
        p.turnover = 0;
        quote(p);
        products.put(p.key(), p);
    }

    public synchronized Product product(String exchange, String code) {
        return products.get(exchange + ":" + code);
    }

    public synchronized Product productByCounterId(String counterId) {
        for (Product p : products.values()) if (p.counterId.equals(counterId)) return p;
        return null;
    }

    /** Products whose code starts with, or whose name in any language contains, the keyword. */
    public synchronized List<Product> search(String keyword, String exchange) {
        List<Product> result = new ArrayList<Product>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ENGLISH);
        for (Product p : products.values()) {
            if (exchange != null && !exchange.equals("") && !exchange.equals(p.exchange)) continue;
            String digits = k.replaceFirst("^0+", "");
            boolean match = k.equals("") || p.code.toLowerCase(Locale.ENGLISH).startsWith(k)
                    || !digits.equals("") && p.code.replaceFirst("^0+", "").toLowerCase(Locale.ENGLISH).startsWith(digits);
            for (String n : p.names) match |= n.toLowerCase(Locale.ENGLISH).contains(k);
            if (match) result.add(p);
        }
        return result;
    }

    public static double tickSize(String exchange, double price) {
        if (!exchange.startsWith("HK")) return 0.01;
        if (exchange.equals("HKFE")) return 1;
        if (price < 0.25) return 0.001;
        if (price < 0.5) return 0.005;
        if (price < 10) return 0.01;
        if (price < 20) return 0.02;
        if (price < 100) return 0.05;
        if (price < 200) return 0.1;
        if (price < 500) return 0.2;
        if (price < 1000) return 0.5;
        return 1;
    }

    public static String price(double v) {
        return String.format(Locale.ENGLISH, "%.3f", v);
    }

    /** The book around the last price: best bid one tick below, best ask one tick above. */
    private void quote(Product p) {
        double tick = tickSize(p.exchange, p.last);
        p.bid = round(p.last - tick, tick);
        p.ask = round(p.last + tick, tick);
        p.bidQty = (long) p.lot * (1 + random.nextInt(20));
        p.askQty = (long) p.lot * (1 + random.nextInt(20));
    }

    /** The nearest price on the tick grid, exact to the tick's decimals. */
    private static double round(double v, double tick) {
        return java.math.BigDecimal.valueOf(Math.round(v / tick)).multiply(java.math.BigDecimal.valueOf(tick)).doubleValue();
    }

    /** Depth levels "orders,price,qty@..." going away from the best price, level 1 first. */
    public synchronized String depth(Product p, boolean bidSide, int levels) {
        StringBuilder sb = new StringBuilder();
        double tick = tickSize(p.exchange, p.last);
        for (int i = 0; i < levels; i++) {
            double px = bidSide ? p.bid - i * tick : p.ask + i * tick;
            long qty = i == 0 ? (bidSide ? p.bidQty : p.askQty) : (long) p.lot * (5 + (i * 7 + (int) (p.last * 10)) % 30);
            if (sb.length() > 0) sb.append('@');
            sb.append(1 + (int) (qty / p.lot) % 9).append(',').append(price(round(px, tick))).append(',').append(qty);
        }
        return sb.toString();
    }

    public synchronized List<String> trades(Product p) {
        return new ArrayList<String>(p.trades);
    }

    /** A trade at the given price: last, high/low, volume and the book follow it. */
    public void trade(String exchange, String code, double px, long qty) {
        Product p;
        synchronized (this) {
            p = products.get(exchange + ":" + code);
            if (p == null || p.suspended) return;
            double tick = tickSize(p.exchange, px);
            p.last = round(px, tick);
            if (p.volume == 0) p.open = p.last;
            p.high = Math.max(p.high, p.last);
            p.low = Math.min(p.low, p.last);
            p.volume += qty;
            p.turnover += qty * p.last;
            p.updated = System.currentTimeMillis();
            p.trades.add(0, new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(p.updated)) + "," + price(p.last) + "," + qty);
            if (p.trades.size() > 5) p.trades.remove(5);
            quote(p);
        }
        for (Listener l : listeners) l.onMove(p);
    }

    /** Moves a product by a number of ticks, as one trade of one lot. */
    public void move(String exchange, String code, int ticks) {
        Product p = product(exchange, code);
        if (p == null) return;
        trade(exchange, code, p.last + ticks * tickSize(exchange, p.last), p.lot);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** Random walk: every period one in two products trades a few lots one or two ticks away. */
    public synchronized void start(final long periodMillis) {
        if (running) return;
        running = true;
        ticker = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(periodMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                    List<Product> list;
                    synchronized (Market.this) {
                        list = new ArrayList<Product>(products.values());
                    }
                    for (Product p : list) {
                        int r;
                        long lots;
                        synchronized (Market.this) {
                            r = random.nextInt(6);
                            lots = 1 + random.nextInt(10);
                        }
                        if (r < 3 && !p.suspended) {
                            int ticks = r == 0 ? -1 : r == 1 ? 1 : (lots % 2 == 0 ? 2 : -2);
                            Product now = product(p.exchange, p.code);
                            trade(p.exchange, p.code, now.last + ticks * tickSize(p.exchange, now.last), lots * p.lot);
                        }
                    }
                }
            }
        }, "stand-in market");
        ticker.setDaemon(true);
        ticker.start();
    }

    public synchronized void stop() {
        running = false;
        if (ticker != null) ticker.interrupt();
    }
}
