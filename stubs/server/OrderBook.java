/*
 * Stand-in for the broker's order handling (part of the trade server stand-in): an order book per
 * client account, answering order_action:Add, order_action:Update, order_action:Cancel,
 * order_action:ReleaseHold and mobile_order_action:CancelAllCacc with a generic "response"
 * carrying order_no=N, and the order enquiries client_order, os_order, client_order_other and client_trades_enq from the same book.
 * Orders match against the stand-in Market: on entry against the best bid/ask, later whenever the
 * market moves through their price. Each change pushes order_notification (and each fill
 * trade_notification) to the account's connection, and fills move the account's cash and positions.
 * Rules applied: lot-size multiples, prices on the tick grid, the exchange's internet order types
 * (and PL, the plain limit the app's hit-ticks panel sends, on every exchange without being listed),
 * enough position to sell; and two warnings the app may confirm and resend with the warning off
 * (status 1): Error.PriceSpread when a limit price is more than MAX_SPREADS ticks from the nominal
 * price (enable_price_warning), Msg.TradingLimitWarning when a buy exceeds the cash not yet
 * committed to other buys (enable_approval_warning).
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class OrderBook implements StandInServers.Service, Market.Listener {

    /** A limit price further than this many ticks from the nominal price asks for confirmation. */
    public static final int MAX_SPREADS = 24;

    private static final Map<StandInServers, OrderBook> BOOKS = new WeakHashMap<StandInServers, OrderBook>();

    /** The order book installed in these stand-ins. */
    public static synchronized OrderBook of(StandInServers servers) {
        return BOOKS.get(servers);
    }

    public static class Trade {
        public final String id, time;
        public final double price;
        public final long qty;

        Trade(String id, double price, long qty) {
            this.id = id;
            this.price = price;
            this.qty = qty;
            this.time = now("yyyy-MM-dd HH:mm:ss");
        }
    }

    public static class Order {
        public final String no, account, exchange, code, bs, type, validity, expiry, t1, channel, createTime;
        public double price;
        public long qty, execQty;
        public double execAmt;
        /** NEW, WA (held or condition not yet triggered), PEX, FEX, CAN, REJ */
        public String status;
        /** HOLD while held; else "" */
        public String hold;
        /** "", UT, DT, SL, OCO; cleared once triggered */
        public String condition, triggerPrice, stopPrice;
        public String updateTime;
        public final List<Trade> trades = new ArrayList<Trade>();

        Order(String no, String account, Wire.Request r, double price, long qty) {
            this.no = no;
            this.account = account;
            this.exchange = r.get("exchange_code");
            this.code = r.get("product_code");
            this.bs = r.get("bs_flag");
            this.type = r.get("order_type");
            this.validity = r.get("order_validity", "");
            this.expiry = r.get("order_expiry_date", "");
            this.t1 = r.get("t1_session", "N");
            this.channel = r.get("input_channel", "I");
            this.hold = "HOLD".equals(r.get("hold_release_condition")) ? "HOLD" : "";
            this.condition = r.get("condition_code", "");
            this.triggerPrice = r.get("trigger_price", "");
            this.stopPrice = r.get("stop_price", "");
            this.price = price;
            this.qty = qty;
            this.createTime = this.updateTime = now("yyyy-MM-dd HH:mm:ss");
        }

        public boolean buy() {
            return "B".equals(bs);
        }

        public long outstanding() {
            return active() ? qty - execQty : 0;
        }

        public boolean active() {
            return status.equals("NEW") || status.equals("PEX") || status.equals("WA");
        }
    }

    private StandInServers servers;
    private int nextOrderNo = 1001;
    private int nextTradeNo = 1;
    /** order_no -> order, in entry order */
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    public void install(StandInServers servers) {
        this.servers = servers;
        synchronized (OrderBook.class) {
            BOOKS.put(servers, this);
        }
        TradeServer.Handler handler = (c, r) -> OrderBook.this.reply(c.account(r), r);
        for (String type : new String[] {"order_action:Add", "order_action:Update", "order_action:Cancel", "order_action:ReleaseHold",
                "mobile_order_action:CancelAllCacc", "client_order", "os_order", "client_order_other", "client_trades_enq"}) {
            servers.trade.onLoggedIn(type, handler);
        }
        servers.market.addListener(this);
    }

    /** The account's orders, oldest first. */
    public synchronized List<Order> orders(String account) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) if (o.account.equals(account)) list.add(o);
        return list;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    // ---------------------------------------------------------------- texts

    private static final String[] NO_PRODUCT = {"Product not found", "找不到產品", "找不到产品"};
    private static final String[] SUSPENDED = {"The product is suspended from trading", "產品已停牌", "产品已停牌"};
    private static final String[] NO_ORDER_INPUT = {"Orders are not accepted for this exchange", "此交易所不接受落盤", "此交易所不接受下单"};
    private static final String[] ORDER_TYPE = {"Order type %s is not accepted for %s", "%2$s 不接受 %1$s 類型的訂單", "%2$s 不接受 %1$s 类型的订单"};
    private static final String[] LOT = {"The quantity must be a positive multiple of the lot size %d", "數量必須為每手股數 %d 的倍數", "数量必须为每手股数 %d 的倍数"};
    private static final String[] PRICE = {"The price must be a positive multiple of the spread %s", "價格必須為價位 %s 的倍數", "价格必须为价位 %s 的倍数"};
    private static final String[] EXPIRY = {"Please give an expiry date from today on", "請輸入今日或以後的到期日", "请输入今日或以后的到期日"};
    private static final String[] TRIGGER = {"Please give a trigger price", "請輸入觸發價", "请输入触发价"};
    private static final String[] POSITION = {"Not enough holding to sell: %d available", "持貨不足，可沽數量為 %d", "持货不足，可沽数量为 %d"};
    private static final String[] SPREAD = {"The price %s is %d spreads away from the nominal price %s (more than %d). Send the order anyway?",
            "價格 %s 與按盤價 %3$s 相差 %2$d 個價位（多於 %4$d 個）。仍要落盤嗎？", "价格 %s 与按盘价 %3$s 相差 %2$d 个价位（多于 %4$d 个）。仍要下单吗？"};
    private static final String[] LIMIT = {"The order amount %s %s exceeds your trading limit %s %s. Send the order anyway?",
            "訂單金額 %s %s 超出交易限額 %s %s。仍要落盤嗎？", "订单金额 %s %s 超出交易限额 %s %s。仍要下单吗？"};
    private static final String[] NO_SUCH_ORDER = {"Order %s not found", "找不到訂單 %s", "找不到订单 %s"};
    private static final String[] NOT_ACTIVE = {"Order %s can no longer be changed", "訂單 %s 已不能更改", "订单 %s 已不能更改"};
    private static final String[] NOT_HELD = {"Order %s is not on hold", "訂單 %s 並未暫停", "订单 %s 并未暂停"};
    private static final String[] QTY_BELOW_EXEC = {"The quantity cannot be below the executed quantity %d", "數量不可少於已成交數量 %d", "数量不可少于已成交数量 %d"};
    private static final String[] ACCEPTED = {"Order %s accepted", "訂單 %s 已接受", "订单 %s 已接受"};
    private static final String[] UPDATED = {"Order %s updated", "訂單 %s 已更改", "订单 %s 已更改"};
    private static final String[] CANCELLED = {"Order %s cancelled", "訂單 %s 已取消", "订单 %s 已取消"};
    private static final String[] RELEASED = {"Order %s released", "訂單 %s 已生效", "订单 %s 已生效"};
    private static final String[] CANCELLED_ALL = {"%d orders cancelled", "已取消 %d 張訂單", "已取消 %d 张订单"};

    private static Wire.Reply error(Wire.Request r, String[] texts, String code, Object... args) {
        String[] formatted = new String[3];
        for (int i = 0; i < 3; i++) formatted[i] = String.format(Locale.ENGLISH, texts[i], args);
        return Wire.error(r, "response", formatted, code);
    }

    private static Wire.Reply ok(Wire.Request r, String[] prompt, Order o) {
        return Wire.ok(r, "response").el("information", "order_no=" + o.no)
                .el("message_prompt", String.format(Locale.ENGLISH, Wire.text(prompt, r.language), o.no));
    }

    // ---------------------------------------------------------------- requests

    Wire.Reply reply(Accounts.Account a, Wire.Request r) {
        List<Runnable> pushes = new ArrayList<Runnable>();
        Wire.Reply reply;
        synchronized (this) {
            if (r.type.equals("order_action:Add")) reply = add(a, r, pushes);
            else if (r.type.equals("client_order") || r.type.equals("os_order") || r.type.equals("client_order_other")) reply = enquiry(a, r);
            else if (r.type.equals("client_trades_enq")) reply = trades(a, r);
            else if (r.type.equals("mobile_order_action:CancelAllCacc")) {
                int n = 0;
                for (Order o : orders(a.code)) {
                    if (o.active()) {
                        o.status = "CAN";
                        o.updateTime = now("yyyy-MM-dd HH:mm:ss");
                        pushes.add(notification("order_notification", o, null));
                        n++;
                    }
                }
                reply = Wire.ok(r, "response").el("information", "cancelled=" + n)
                        .el("message_prompt", String.format(Locale.ENGLISH, Wire.text(CANCELLED_ALL, r.language), n));
            } else {
                Order o = orders.get(r.get("order_no", ""));
                if (o == null || !o.account.equals(a.code)) return error(r, NO_SUCH_ORDER, "Error.OrderNotFound", r.get("order_no", ""));
                if (!o.active()) return error(r, NOT_ACTIVE, "Error.OrderNotActive", o.no);
                if (r.type.equals("order_action:Cancel")) {
                    o.status = "CAN";
                    o.updateTime = now("yyyy-MM-dd HH:mm:ss");
                    pushes.add(notification("order_notification", o, null));
                    reply = ok(r, CANCELLED, o);
                } else if (r.type.equals("order_action:ReleaseHold")) {
                    if (!"HOLD".equals(o.hold)) return error(r, NOT_HELD, "Error.NotHeld", o.no);
                    o.hold = "";
                    activate(o, pushes);
                    reply = ok(r, RELEASED, o);
                } else {
                    reply = update(a, o, r, pushes);
                }
            }
        }
        // the reply goes first, then what it caused
        if (!pushes.isEmpty()) {
            final Accounts.Account account = a;
            final List<Runnable> later = pushes;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (Runnable p : later) p.run();
                }
            }, "stand-in order pushes " + account.code);
            t.setDaemon(true);
            t.start();
        }
        return reply;
    }

    private Wire.Reply add(Accounts.Account a, Wire.Request r, List<Runnable> pushes) {
        Market.Product p = servers.market.product(r.get("exchange_code", ""), r.get("product_code", ""));
        if (p == null) return error(r, NO_PRODUCT, "Error.ProductNotFound");
        Market.Exchange ex = servers.market.exchanges.get(p.exchange);
        if (ex == null || !ex.orderInput) return error(r, NO_ORDER_INPUT, "Error.OrderInput");
        if (p.suspended) return error(r, SUSPENDED, "Error.Suspended");
        String type = r.get("order_type", "");
        boolean typeOk = type.equals("PL");
        for (String[] ot : ex.orderTypes) typeOk |= ot[0].equals(type) && (ot[1].equals("Y") || !"I".equals(r.get("input_channel")));
        if (!typeOk) return error(r, ORDER_TYPE, "Error.OrderType", type, p.exchange);
        long qty = parseQty(r.get("qty"));
        if (qty <= 0 || qty % p.lot != 0) return error(r, LOT, "Error.LotSize", p.lot);
        boolean limit = isLimit(type);
        double last;
        synchronized (servers.market) {
            last = p.last;
        }
        double price = limit ? parsePrice(r.get("price")) : 0;
        double tick = Market.tickSize(p.exchange, price);
        if (limit && (price <= 0 || !onTick(price, tick))) {
            return error(r, PRICE, "Error.PriceTick", Market.price(Market.tickSize(p.exchange, price > 0 ? price : last)));
        }
        if (isGoodTill(r.get("order_validity")) && r.get("order_expiry_date", "").compareTo(now("yyyy-MM-dd")) < 0) {
            return error(r, EXPIRY, "Error.ExpiryDate");
        }
        String condition = r.get("condition_code", "");
        if (!condition.equals("") && parsePrice(r.get("trigger_price")) <= 0) return error(r, TRIGGER, "Error.TriggerPrice");
        boolean buy = "B".equals(r.get("bs_flag"));
        if (!buy) {
            long free = position(a, p) - pendingSells(a.code, p.key(), null);
            if (qty > free) return error(r, POSITION, "Error.InsufficientPosition", Math.max(0, free));
        }
        if (limit && !"N".equals(r.get("enable_price_warning"))) {
            int spreads = (int) Math.round(Math.abs(price - last) / Market.tickSize(p.exchange, Math.min(price, last)));
            if (spreads > MAX_SPREADS) {
                return error(r, SPREAD, "Error.PriceSpread", Market.price(price), spreads, Market.price(last), MAX_SPREADS);
            }
        }
        if (buy && !"N".equals(r.get("enable_approval_warning"))) {
            double amount = qty * (limit ? price : last * 1.1);
            double free = cash(a, p.ccy) - committed(a.code, p.ccy, null);
            if (amount > free) {
                return error(r, LIMIT, "Msg.TradingLimitWarning", p.ccy, money(amount), p.ccy, money(Math.max(0, free)));
            }
        }
        Order o = new Order(String.valueOf(nextOrderNo++), a.code, r, price, qty);
        orders.put(o.no, o);
        Wire.Reply reply = ok(r, ACCEPTED, o);
        if ("HOLD".equals(o.hold) || !o.condition.equals("") && !o.condition.equals("OCO")) {
            o.status = "WA";
            pushes.add(notification("order_notification", o, null));
        } else {
            activate(o, pushes);
        }
        return reply;
    }

    private Wire.Reply update(Accounts.Account a, Order o, Wire.Request r, List<Runnable> pushes) {
        Market.Product p = servers.market.product(o.exchange, o.code);
        long qty = r.get("qty") != null ? parseQty(r.get("qty")) : o.qty;
        if (qty <= 0 || qty % p.lot != 0) return error(r, LOT, "Error.LotSize", p.lot);
        if (qty < o.execQty) return error(r, QTY_BELOW_EXEC, "Error.Quantity", o.execQty);
        double price = o.price;
        if (isLimit(o.type) && r.get("price") != null) {
            price = parsePrice(r.get("price"));
            if (price <= 0 || !onTick(price, Market.tickSize(p.exchange, price))) {
                return error(r, PRICE, "Error.PriceTick", Market.price(Market.tickSize(p.exchange, price > 0 ? price : p.last)));
            }
        }
        if (!o.buy() && qty - o.execQty > position(a, p) - pendingSells(a.code, p.key(), o)) {
            return error(r, POSITION, "Error.InsufficientPosition", Math.max(0, position(a, p) - pendingSells(a.code, p.key(), o)));
        }
        if (isLimit(o.type) && !"N".equals(r.get("enable_price_warning"))) {
            int spreads = (int) Math.round(Math.abs(price - p.last) / Market.tickSize(p.exchange, Math.min(price, p.last)));
            if (spreads > MAX_SPREADS) {
                return error(r, SPREAD, "Error.PriceSpread", Market.price(price), spreads, Market.price(p.last), MAX_SPREADS);
            }
        }
        if (o.buy() && !"N".equals(r.get("enable_approval_warning"))) {
            double amount = (qty - o.execQty) * price;
            double free = cash(a, p.ccy) - committed(a.code, p.ccy, o);
            if (amount > free) {
                return error(r, LIMIT, "Msg.TradingLimitWarning", p.ccy, money(amount), p.ccy, money(Math.max(0, free)));
            }
        }
        o.price = price;
        o.qty = qty;
        String hrc = r.get("hold_release_condition");
        if (hrc != null && !o.condition.equals("")) {
            // "SL >=5": a new trigger price for the waiting condition
            double trigger = parsePrice(hrc.replaceAll("^[^0-9.]*", ""));
            if (trigger > 0) o.triggerPrice = Market.price(trigger);
        }
        o.updateTime = now("yyyy-MM-dd HH:mm:ss");
        if (o.execQty == o.qty) o.status = "FEX";
        pushes.add(notification("order_notification", o, null));
        if (!o.status.equals("WA")) match(o, p, true, pushes);
        return ok(r, UPDATED, o);
    }

    private Wire.Reply enquiry(Accounts.Account a, Wire.Request r) {
        boolean outstandingOnly = r.type.equals("os_order");
        Wire.Reply reply = Wire.ok(r, r.type + "_response");
        for (Order o : orders(a.code)) {
            if (outstandingOnly && !o.active()) continue;
            reply.open("order");
            fields(reply, o, o.execQty > 0 ? avgPrice(o) : null, r.language);
            reply.open("trades");
            for (Trade t : o.trades) {
                reply.open("trade").el("trade_id", t.id).el("trade_date", t.time.substring(0, 10)).el("create_time", t.time)
                        .el("bs_flag", o.bs).el("price", Market.price(t.price)).el("qty", t.qty).el("charge", "0.00").close("trade");
            }
            reply.close("trades").close("order");
        }
        return reply;
    }

    /** The account's trades whose trade date lies from from_trade_date to to_trade_date (yyyy-MM-dd, either may be absent). */
    private Wire.Reply trades(Accounts.Account a, Wire.Request r) {
        String from = r.get("from_trade_date", ""), to = r.get("to_trade_date", "");
        Wire.Reply reply = Wire.ok(r, r.type + "_response").open("trades");
        for (Order o : orders(a.code)) {
            for (Trade t : o.trades) {
                String day = t.time.substring(0, 10);
                if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
                reply.open("trade").el("order_no", o.no).el("order_id", o.no).el("exchange_code", o.exchange).el("product_code", o.code)
                        .el("bs_flag", o.bs).el("price", Market.price(t.price)).el("qty", t.qty).el("charge", "0.00")
                        .el("create_time", t.time).close("trade");
            }
        }
        return reply.close("trades");
    }

    // ---------------------------------------------------------------- matching

    /** An order that may trade now: status NEW, and matched at once against the book. */
    private void activate(Order o, List<Runnable> pushes) {
        o.status = "NEW";
        o.updateTime = now("yyyy-MM-dd HH:mm:ss");
        pushes.add(notification("order_notification", o, null));
        match(o, servers.market.product(o.exchange, o.code), true, pushes);
    }

    /**
     * Fills what the market allows. On entry (or amendment) a marketable order takes the best
     * opposite price, up to the quantity shown there; a resting order fills at its own price once
     * the market trades at or through it. FAK/FOK orders are cancelled for what did not fill at once.
     */
    private void match(Order o, Market.Product p, boolean onEntry, List<Runnable> pushes) {
        if (!o.active() || o.status.equals("WA")) return;
        double px;
        long available;
        synchronized (servers.market) {
            double opposite = o.buy() ? p.ask : p.bid;
            boolean market = !isLimit(o.type);
            if (market || (o.buy() ? o.price >= opposite : o.price <= opposite)) {
                px = opposite;
                available = o.buy() ? p.askQty : p.bidQty;
            } else if (!onEntry && (o.buy() ? p.last <= o.price : p.last >= o.price)) {
                px = o.price;
                available = Long.MAX_VALUE;
            } else {
                px = 0;
                available = 0;
            }
        }
        long want = o.qty - o.execQty;
        if ("FOK".equals(o.validity) && onEntry && available < want) available = 0;
        long fill = Math.min(want, available);
        if (fill > 0) fill(o, p, px, fill, pushes);
        if (onEntry && o.active() && ("FAK".equals(o.validity) || "FOK".equals(o.validity))) {
            o.status = "CAN";
            o.updateTime = now("yyyy-MM-dd HH:mm:ss");
            pushes.add(notification("order_notification", o, null));
        }
    }

    private void fill(Order o, Market.Product p, double px, long qty, List<Runnable> pushes) {
        Trade t = new Trade("T" + (nextTradeNo++), px, qty);
        o.trades.add(t);
        o.execQty += qty;
        o.execAmt += px * qty;
        o.status = o.execQty == o.qty ? "FEX" : "PEX";
        o.updateTime = t.time;
        Accounts.Account a = servers.accounts.get(o.account);
        synchronized (servers.accounts) {
            double value = px * qty;
            Double cash = a.cash.get(p.ccy);
            a.cash.put(p.ccy, (cash == null ? 0 : cash) + (o.buy() ? -value : value));
            Accounts.Position pos = a.positions.get(p.key());
            if (o.buy()) {
                if (pos == null) a.positions.put(p.key(), new Accounts.Position(qty, px));
                else {
                    pos.avgCost = (pos.avgCost * pos.qty + value) / (pos.qty + qty);
                    pos.qty += qty;
                }
            } else if (pos != null) {
                pos.qty -= qty;
                if (pos.qty <= 0) a.positions.remove(p.key());
            }
        }
        pushes.add(notification("order_notification", o, null));
        pushes.add(notification("trade_notification", o, t));
    }

    /** The market moved: waiting conditions may trigger, resting orders may fill. */
    public void onMove(Market.Product p) {
        List<Runnable> pushes = new ArrayList<Runnable>();
        synchronized (this) {
            double last;
            synchronized (servers.market) {
                last = p.last;
            }
            for (Order o : new ArrayList<Order>(orders.values())) {
                if (!o.exchange.equals(p.exchange) || !o.code.equals(p.code) || !o.active()) continue;
                if (o.status.equals("WA") && !"HOLD".equals(o.hold) && triggered(o, last)) {
                    o.condition = "";
                    activate(o, pushes);
                } else if (o.condition.equals("OCO") && triggered(o, last)) {
                    // the stop leg replaces the limit leg
                    o.condition = "";
                    o.price = parsePrice(o.stopPrice) > 0 ? parsePrice(o.stopPrice) : o.price;
                    o.updateTime = now("yyyy-MM-dd HH:mm:ss");
                    pushes.add(notification("order_notification", o, null));
                    match(o, p, true, pushes);
                } else if (!o.status.equals("WA")) {
                    match(o, p, false, pushes);
                }
            }
        }
        for (Runnable r : pushes) r.run();
    }

    /** UT: the market reached the trigger from below; DT: from above; SL/OCO: against the order's side. */
    private static boolean triggered(Order o, double last) {
        double trigger = parsePrice(o.triggerPrice);
        if (trigger <= 0) return false;
        boolean up = o.condition.equals("UT") || (o.condition.equals("SL") || o.condition.equals("OCO")) && o.buy();
        return up ? last >= trigger : last <= trigger;
    }

    // ---------------------------------------------------------------- pushes

    private Runnable notification(final String type, Order o, Trade t) {
        final String account = o.account;
        final Wire.Reply n = new Wire.Reply(type, null, null).el("status", 0);
        fields(n, o, t != null ? Market.price(t.price) : o.execQty > 0 ? avgPrice(o) : "0", null);
        return new Runnable() {
            public void run() {
                servers.trade.pushTo(account, n);
            }
        };
    }

    private void fields(Wire.Reply r, Order o, String execPrice, String language) {
        Market.Product p = servers.market.product(o.exchange, o.code);
        String name = p == null ? o.code : p.name(language);
        r.el("order_no", o.no).el("client_acc_code", o.account).el("exchange_code", o.exchange).el("product_code", o.code)
                .el("product_name", name).el("name", name);
        if (p != null) r.el("eng_name", p.names[0]).el("big5_name", p.names[1]).el("gb_name", p.names[2])
                .el("lot_size", p.lot).el("ccy", p.ccy).el("settle_ccy", p.ccy).el("counter_id", p.counterId).el("product_group", p.product_group);
        r.el("bs_flag", o.bs).el("order_type", o.type).el("price", isLimit(o.type) ? Market.price(o.price) : "0")
                .el("qty", o.qty).el("outstand_qty", o.outstanding()).el("exec_qty", o.execQty)
                .el("exec_price", execPrice).el("exec_amt", String.format(Locale.ENGLISH, "%.2f", o.execAmt))
                .el("order_status", o.status).el("order_validity", o.validity).el("order_expiry_date", o.expiry)
                .el("hold_release_condition", "HOLD".equals(o.hold) ? "HOLD"
                        : o.condition.equals("") ? "" : o.condition + (o.buy() || o.condition.equals("UT") ? " >=" : " <=") + o.triggerPrice)
                .el("t1_session", o.t1).el("input_channel", o.channel).el("create_time", o.createTime).el("updated_time", o.updateTime)
                .el("last_timestamp", o.updateTime.replaceAll("[^0-9]", "") + "000");
    }

    // ---------------------------------------------------------------- sums

    private static long position(Accounts.Account a, Market.Product p) {
        Accounts.Position pos = a.positions.get(p.key());
        return pos == null ? 0 : pos.qty;
    }

    private long pendingSells(String account, String key, Order except) {
        long n = 0;
        for (Order o : orders.values()) {
            if (o != except && o.account.equals(account) && !o.buy() && (o.exchange + ":" + o.code).equals(key)) n += o.outstanding();
        }
        return n;
    }

    /** Cash set aside for the outstanding part of the account's other buy orders in that currency. */
    private double committed(String account, String ccy, Order except) {
        double sum = 0;
        for (Order o : orders.values()) {
            if (o == except || !o.account.equals(account) || !o.buy()) continue;
            Market.Product p = servers.market.product(o.exchange, o.code);
            if (p != null && p.ccy.equals(ccy)) sum += o.outstanding() * (isLimit(o.type) ? o.price : p.last);
        }
        return sum;
    }

    private static double cash(Accounts.Account a, String ccy) {
        Double c = a.cash.get(ccy);
        return c == null ? 0 : c;
    }

    private static String avgPrice(Order o) {
        return Market.price(o.execAmt / o.execQty);
    }

    // ---------------------------------------------------------------- parsing

    /** The app's limit types: everything but market and auction orders (OrderHelper.isLimitType). */
    static boolean isLimit(String type) {
        return !(type == null || type.equals("M") || type.equals("Market") || type.equals("MO") || type.equals("MOO")
                || type.equals("MOC") || type.equals("A"));
    }

    private static boolean isGoodTill(String validity) {
        return "GTD".equals(validity) || "GTW".equals(validity);
    }

    private static boolean onTick(double price, double tick) {
        double n = price / tick;
        return Math.abs(n - Math.round(n)) < 1e-6;
    }

    /** Whole numbers only ("1,000" and "1000.000" are 1000); -1 for anything else. */
    static long parseQty(String s) {
        try {
            double d = Double.parseDouble(s.replace(",", "").trim());
            return d == Math.rint(d) ? (long) d : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double parsePrice(String s) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String money(double v) {
        return String.format(Locale.ENGLISH, "%,.2f", v);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
