/*
 * Stand-in for the broker's cash desk (part of the trade server and HTTP stand-ins): deposits
 * (cash_in, with receipt images sent in the request as hex JPEG, or uploaded first to the HTTP
 * path RECEIPT_UPLOAD_PATH with a token from upload_info_enq and then named by file id),
 * withdrawals (cash_out), the cash in/out history (cash_io), the currency balances (show_ccy_enq)
 * and the maximum withdrawable balance (maximum_withdraw_balance), all from the accounts' cash
 * (of the client the request names when the login manages it, see Connection.account(request)).
 * Rules: a deposit or withdrawal needs a currency the broker keeps and an amount above 0 with at
 * most 2 decimals; a deposit's bank account, when given as "code:ccy:account", must be one of the
 * broker's deposit accounts in that currency; a deposit with a readable JPEG receipt is credited
 * at once (status Y), one without a receipt waits for the broker (status N, cash unchanged); a
 * withdrawal may not exceed the maximum withdrawable balance (the cash less what the account's
 * outstanding buy orders in that currency commit) and is taken from the cash at once, paid out
 * later (status N). The history keeps deposits as positive and withdrawals as negative amounts.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class CashDesk implements StandInServers.Service {

    /** The HTTP path receipts are uploaded to (multipart form: Token, File). */
    public static final String RECEIPT_UPLOAD_PATH = "/receipt_upload";

    private static final Map<StandInServers, CashDesk> DESKS = new WeakHashMap<StandInServers, CashDesk>();

    /** The cash desk installed in these stand-ins. */
    public static synchronized CashDesk of(StandInServers servers) {
        return DESKS.get(servers);
    }

    /** One deposit or withdrawal. */
    public static class Entry {
        public final String id, account, tranType, ccy, createTime, remark;
        /** positive for a deposit, negative for a withdrawal */
        public final double amount;
        /** N in process, Y done, R rejected */
        public String status;
        public String approveTime = "", approveUser = "";
        /** the receipt images (JPEG) the deposit came with */
        public final List<byte[]> receipts = new ArrayList<byte[]>();

        Entry(String id, String account, String tranType, String ccy, double amount, String remark) {
            this.id = id;
            this.account = account;
            this.tranType = tranType;
            this.ccy = ccy;
            this.amount = amount;
            this.remark = remark;
            this.createTime = now("yyyy-MM-dd HH:mm:ss");
        }

        public boolean deposit() {
            return amount > 0;
        }
    }

    /** A receipt upload slot (upload_info_enq) and, once used, the file uploaded with it. */
    static class Upload {
        final String account, seq, token;
        String fileId, ref;
        byte[] file;
        boolean used; // named by a deposit

        Upload(String account, String seq, String token) {
            this.account = account;
            this.seq = seq;
            this.token = token;
        }
    }

    private static final String[] NO_CCY = {"Currency %s is not accepted", "不接受 %s 貨幣", "不接受 %s 货币"};
    private static final String[] BAD_AMOUNT = {"Please enter an amount above 0 with at most 2 decimal places",
            "請輸入大於 0 及最多兩位小數的金額", "请输入大于 0 及最多两位小数的金额"};
    private static final String[] NO_BANK = {"The bank account %s does not take %s deposits", "銀行戶口 %s 不接受 %s 存款", "银行户口 %s 不接受 %s 存款"};
    private static final String[] BAD_RECEIPT = {"The receipt image could not be read. Please take the photo again.",
            "無法讀取收據圖像，請重新拍照。", "无法读取收据图像，请重新拍照。"};
    private static final String[] NO_FILE = {"The uploaded receipt was not found. Please upload it again.",
            "找不到已上載的收據，請重新上載。", "找不到已上载的收据，请重新上载。"};
    private static final String[] OVER_MAX = {"The amount exceeds the maximum withdrawable balance (%s %s)",
            "金額超過最高可提取結餘 (%s %s)", "金额超过最高可提取结余 (%s %s)"};
    private static final String[] BAD_DATE = {"Invalid date range", "日期範圍無效", "日期范围无效"};

    private final SecureRandom random = new SecureRandom();
    private StandInServers servers;
    private int nextEntry = 5001;
    private int nextSeq = 1;
    private int nextFile = 1;
    /** entry id -> entry, oldest first */
    final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    /** token -> upload slot */
    final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

    public void install(final StandInServers servers) {
        this.servers = servers;
        synchronized (CashDesk.class) {
            DESKS.put(servers, this);
        }
        TradeServer.Handler handler = (c, r) -> CashDesk.this.reply(c.account(r), r);
        for (String type : new String[] {"cash_in", "cash_out", "cash_io", "show_ccy_enq", "maximum_withdraw_balance", "upload_info_enq"}) {
            servers.trade.onLoggedIn(type, handler);
        }
        servers.http.context(RECEIPT_UPLOAD_PATH, this::upload);
    }

    /** The account's deposits and withdrawals, oldest first. */
    public synchronized List<Entry> entries(String account) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : entries.values()) if (e.account.equals(account)) list.add(e);
        return list;
    }

    synchronized Wire.Reply reply(Accounts.Account a, Wire.Request r) {
        String t = r.type;
        if (t.equals("cash_io")) return history(a, r);
        if (t.equals("upload_info_enq")) {
            Upload u = new Upload(a.code, String.valueOf(nextSeq++), hex(16));
            uploads.put(u.token, u);
            return Wire.ok(r, "upload_info_enq_response")
                    .el("file_upload_service_end_point", servers.http.base() + RECEIPT_UPLOAD_PATH)
                    .el("generate_seq", u.seq).el("token_info", u.token);
        }
        String ccy = r.get("ccy", "");
        if (!servers.market.rates.containsKey(ccy)) {
            return Wire.error(r, t + "_response", format(NO_CCY, ccy), "Error.Currency");
        }
        if (t.equals("show_ccy_enq")) {
            return Wire.ok(r, "show_ccy_enq_response").el("ccy", ccy)
                    .el("ledger_bal", money(cash(a, ccy))).el("max_withdrawal_bal", money(maxWithdrawable(a, ccy)));
        }
        if (t.equals("maximum_withdraw_balance")) {
            return Wire.ok(r, "maximum_withdraw_balance_response").el("ccy", ccy).el("balance", money(maxWithdrawable(a, ccy)));
        }
        double amount = amount(r.get("amount"));
        if (amount <= 0) return Wire.error(r, "response", BAD_AMOUNT, "Error.Amount");
        return t.equals("cash_in") ? deposit(a, r, ccy, amount) : withdraw(a, r, ccy, amount);
    }

    private Wire.Reply deposit(Accounts.Account a, Wire.Request r, String ccy, double amount) {
        String bank = r.get("bank_acc_id", "");
        if (!bank.equals("")) {
            boolean found = false;
            for (String[] b : Accounts.BANKS) {
                if (b[4].contains("D") && (b[1] + ":" + b[0] + ":" + b[3]).equals(bank) && b[0].equals(ccy)) found = true;
            }
            if (!found) return Wire.error(r, "response", format(NO_BANK, bank, ccy), "Error.BankAccount");
        }
        List<byte[]> receipts = new ArrayList<byte[]>();
        // with an uploaded file the receipt field only marks the kind of request (the app sends "AA")
        boolean uploaded = !r.get("file_id", "").equals("");
        for (String field : uploaded ? new String[0] : new String[] {"receipt", "receipt2"}) {
            String hex = r.get(field, "");
            if (hex.equals("")) continue;
            byte[] image = hex.length() % 2 == 0 && hex.matches("[0-9A-Fa-f]+") ? Wire.unhex(hex) : null;
            if (!jpeg(image)) return Wire.error(r, "response", BAD_RECEIPT, "Error.Receipt");
            receipts.add(image);
        }
        Upload upload = null;
        if (uploaded) {
            for (Upload u : uploads.values()) {
                if (u.file != null && !u.used && u.account.equals(a.code) && r.get("file_id").equals(u.fileId)
                        && u.seq.equals(r.get("generate_seq")) && u.ref.equals(r.get("host_id"))) upload = u;
            }
            if (upload == null) return Wire.error(r, "response", NO_FILE, "Error.ReceiptFile");
            upload.used = true;
            receipts.add(upload.file);
        }
        Entry e = add(a, "Deposit", ccy, amount, r.get("remark", ""));
        e.receipts.addAll(receipts);
        if (receipts.isEmpty()) {
            e.status = "N";
        } else {
            // the receipt shows the transfer: credited at once
            a.cash.put(ccy, cash(a, ccy) + amount);
            e.status = "Y";
            e.approveTime = e.createTime;
            e.approveUser = "STANDIN";
        }
        return Wire.ok(r, "response").el("cash_io_id", e.id);
    }

    private Wire.Reply withdraw(Accounts.Account a, Wire.Request r, String ccy, double amount) {
        double max = maxWithdrawable(a, ccy);
        if (amount > max + 1e-9) return Wire.error(r, "response", format(OVER_MAX, ccy, money(max)), "Error.ExceedMaxWithdrawal");
        a.cash.put(ccy, cash(a, ccy) - amount);
        Entry e = add(a, "Withdrawal", ccy, -amount, r.get("remark", ""));
        e.status = "N";
        return Wire.ok(r, "response").el("cash_io_id", e.id);
    }

    private Entry add(Accounts.Account a, String type, String ccy, double amount, String remark) {
        Entry e = new Entry(String.valueOf(nextEntry++), a.code, type, ccy, amount, remark);
        entries.put(e.id, e);
        return e;
    }

    /** The entries created between from_trade_date and to_trade_date (yyyy-MM-dd, both included), newest first. */
    private Wire.Reply history(Accounts.Account a, Wire.Request r) {
        String from = r.get("from_trade_date", "0000-00-00"), to = r.get("to_trade_date", "9999-99-99");
        if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}") || from.compareTo(to) > 0) {
            return Wire.error(r, "cash_io_response", BAD_DATE, "Error.DateRange");
        }
        Wire.Reply reply = Wire.ok(r, "cash_io_response");
        List<Entry> list = entries(a.code);
        for (int i = list.size() - 1; i >= 0; i--) {
            Entry e = list.get(i);
            String day = e.createTime.substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            reply.open("cash").el("id", e.id).el("tran_type", e.tranType).el("status", e.status).el("amount", money(e.amount))
                    .el("ccy", e.ccy).el("create_time", e.createTime).el("create_user", e.account)
                    .el("approve_time", e.approveTime).el("approve_user", e.approveUser).el("remark", e.remark).close("cash");
        }
        return reply;
    }

    /** The cash less what the account's outstanding buy orders in that currency commit, not below 0. */
    public double maxWithdrawable(Accounts.Account a, String ccy) {
        double committed = 0;
        OrderBook book = OrderBook.of(servers);
        if (book != null) {
            for (OrderBook.Order o : book.orders(a.code)) {
                if (!o.buy() || o.outstanding() == 0) continue;
                Market.Product p = servers.market.product(o.exchange, o.code);
                if (p == null || !p.ccy.equals(ccy)) continue;
                double price;
                synchronized (servers.market) {
                    price = o.price > 0 ? o.price : p.last;
                }
                committed += o.outstanding() * price;
            }
        }
        return Math.max(0, cash(a, ccy) - committed);
    }

    // ---------------------------------------------------------------- HTTP upload

    /**
     * POST multipart/form-data with the fields Token (from upload_info_enq) and File (a JPEG). The
     * reply is the upload service's text line: <body> seq|code|name|size|file_id|ref <eol>, code 0
     * when stored.
     */
    private void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            HttpStandIn.send(exchange, 405, "text/plain; charset=utf-8", "POST a multipart form");
            return;
        }
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        Map<String, String> names = new LinkedHashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) parseMultipart(readAll(exchange.getRequestBody()), type.substring(b + 9).replace("\"", "").split(";")[0].trim(), parts, names);
        String token = parts.containsKey("Token") ? new String(parts.get("Token"), StandardCharsets.UTF_8).trim()
                : exchange.getRequestHeaders().getFirst("Token");
        String line;
        synchronized (this) {
            Upload u = token == null ? null : uploads.get(token);
            byte[] file = parts.get("File");
            if (u == null || u.file != null) {
                line = "|E01|Invalid or used token|||";
            } else if (!jpeg(file)) {
                line = u.seq + "|E02|File is not a JPEG image|||";
            } else {
                u.file = file;
                u.fileId = "F" + (nextFile++);
                u.ref = "R" + hex(4).toUpperCase(Locale.ENGLISH);
                line = u.seq + "|0|" + names.get("File") + "|" + file.length + "|" + u.fileId + "|" + u.ref;
            }
        }
        HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", "<html><body> " + line + " <eol></body></html>");
    }

    /** Splits a multipart body into its parts by form-data name (file names into names). */
    static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> names) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String file = attribute(headers, "filename");
                if (file != null) names.put(name, file);
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** A JPEG starts with the SOI marker FF D8 FF and ends with EOI FF D9. */
    static boolean jpeg(byte[] b) {
        return b != null && b.length > 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF
                && (b[b.length - 2] & 0xFF) == 0xFF && (b[b.length - 1] & 0xFF) == 0xD9;
    }

    /** The amount, or -1 when it is not a number above 0 with at most 2 decimals. */
    static double amount(String s) {
        if (s == null || !s.trim().replace(",", "").matches("\\d+(\\.\\d{1,2})?|\\.\\d{1,2}")) return -1;
        return Double.parseDouble(s.trim().replace(",", ""));
    }

    private static double cash(Accounts.Account a, String ccy) {
        Double c = a.cash.get(ccy);
        return c == null ? 0 : c;
    }

    private static String money(double v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
    }

    private static String[] format(String[] texts, Object... args) {
        String[] out = new String[texts.length];
        for (int i = 0; i < texts.length; i++) out[i] = String.format(Locale.ENGLISH, texts[i], args);
        return out;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Wire.hex(b);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
