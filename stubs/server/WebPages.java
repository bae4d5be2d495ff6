/*
 * Stand-in for the broker's web pages that the app shows in its own web views (part of the HTTP
 * stand-in, installed by StandInServers.start()):
 * - /client/terms_of_use.pdf: the terms of use (a one-page PDF) that the login page links to;
 * - /rpq?lang=: the risk profile questionnaire (user_setting MobileFundRPQForm*), a form of
 *   QUESTIONS.length questions answered 1..4; /rpq/submit scores the answers and redirects to
 *   /rpq/result with the scores and the risk level and ayaction=rpqform, the address the app's RPQ
 *   page watches for;
 * - /r/rd?platform=&id=&lang=: the broker's redirect service behind the pre-login home tiles; it
 *   redirects a known id (1..TILES.length) to /r/page?id=&lang=, the tile's page.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Registers six handlers on servers.http that keep no state between requests; each parses its
 * query through LoginPages.query and answers through html, redirect or send. A submitted form is
 * rejected with 400 at the first of q1..q5 that is missing or not a single digit 1..4; otherwise
 * result turns the sums into level 1 + (total − 5) × 4 / 15, so all answers 1 give level 1, all
 * answers 4 give level 5, and a total of 12 gives 1 + 28/15 = 2. The redirect service answers 404
 * unless platform is exactly Android and id is one digit from 1 to 6. Redirects carry an absolute
 * Location built from the request's Host header and send no body. The PDF is built in memory, and
 * its xref offsets are character counts, which match byte counts under ISO-8859-1.
 */
public class WebPages implements StandInServers.Service {

    public static final String TERMS_PATH = "/client/terms_of_use.pdf";
    static final String[] TERMS = {"Terms of Use", "1. The trading service is provided to account holders only.",
            "2. Prices shown may be delayed and are for reference only.", "3. Keep your password and one-time passwords secret."};
    /** The questions of the risk profile questionnaire; each answer scores 1 (least) to 4 (most). */
    static final String[] QUESTIONS = {"Years of investment experience", "Knowledge of derivative products",
            "Loss you could accept in a year", "Share of your assets to invest", "Experience with exotic derivatives"};
    /** Risk levels 1..5. */
    static final String[] RISK = {"Low", "LowMedium", "Medium", "MediumHigh", "High"};
    /** The pages behind the redirect ids 1..6 (the pre-login home tiles). */
    static final String[] TILES = {"Market Info", "Quote", "News", "Open an Account", "Contact Us", "Login"};

    public void install(StandInServers servers) {
        servers.http.context(TERMS_PATH, exchange -> send(exchange, 200, "application/pdf", pdf(TERMS)));
        servers.http.context("/rpq", exchange -> {
            StringBuilder form = new StringBuilder("<form action=\"/rpq/submit\" method=\"get\"><input type=\"hidden\" name=\"lang\" value=\""
                    + Wire.escape(LoginPages.query(exchange).getOrDefault("lang", "eng")) + "\">");
            for (int i = 0; i < QUESTIONS.length; i++) {
                form.append("<p>").append(i + 1).append(". ").append(QUESTIONS[i]).append(" <select name=\"q").append(i + 1).append("\">");
                for (int a = 1; a <= 4; a++) form.append("<option value=\"").append(a).append("\">").append(a).append("</option>");
                form.append("</select></p>");
            }
            html(exchange, 200, "Risk Profile Questionnaire", form.append("<input type=\"submit\"></form>").toString());
        });
        servers.http.context("/rpq/submit", exchange -> {
            Map<String, String> q = LoginPages.query(exchange);
            int[] a = new int[QUESTIONS.length];
            for (int i = 0; i < a.length; i++) {
                a[i] = answer(q.get("q" + (i + 1)));
                if (a[i] == 0) {
                    html(exchange, 400, "Risk Profile Questionnaire", "Please answer question " + (i + 1) + ".");
                    return;
                }
            }
            redirect(exchange, "/rpq/result?" + result(a) + "&ayaction=rpqform");
        });
        servers.http.context("/rpq/result", exchange -> {
            Map<String, String> q = LoginPages.query(exchange);
            html(exchange, 200, "Risk Profile", "Your risk level: " + Wire.escape(q.getOrDefault("RiskLevel", ""))
                    + " (" + Wire.escape(q.getOrDefault("RiskTolerance", "")) + ")");
        });
        servers.http.context("/r/rd", exchange -> {
            Map<String, String> q = LoginPages.query(exchange);
            int id = tile(q.get("id"));
            if (id == 0 || !"Android".equals(q.get("platform"))) {
                html(exchange, 404, "Not found", "No page for this link.");
            } else {
                redirect(exchange, "/r/page?id=" + id + "&lang=" + q.getOrDefault("lang", "en"));
            }
        });
        servers.http.context("/r/page", exchange -> {
            int id = tile(LoginPages.query(exchange).get("id"));
            if (id == 0) html(exchange, 404, "Not found", "No page for this link.");
            else html(exchange, 200, TILES[id - 1], "<div id=\"tile-" + id + "\">" + TILES[id - 1] + "</div>");
        });
    }

    /**
     * The questionnaire's scores for answers a (1..4 each) as the result address's query: knowledge
     * and experience are questions 1-2, risk tolerance 3-4, exotic derivatives 5; the total gives
     * the risk level 1..5, which decides the markets, asset classes and product families allowed.
     */
    static String result(int[] a) {
        int knowledge = a[0] + a[1], tolerance = a[2] + a[3], exotic = a[4], total = knowledge + tolerance + exotic;
        int level = 1 + (total - QUESTIONS.length) * 4 / (QUESTIONS.length * 3);
        return "MarketGroup=" + (level >= 3 ? "HK,US" : "HK") + "&AssetClass=" + (level >= 4 ? "EQ,DER" : "EQ")
                + "&ProductFamily=" + (level >= 4 ? "STK,FUT,OPT" : "STK") + "&ExoticDerivative=" + (exotic >= 3 && level >= 4 ? "Y" : "N")
                + "&RiskTolerance=" + RISK[level - 1] + "&exoticDerivativeScore=" + exotic + "&knowledgeAndExperienceTotalScore=" + knowledge
                + "&riskToleranceScore=" + tolerance + "&InvestmentStrategy=" + RISK[level - 1] + "&RiskLevel=" + level
                + "&RawInvestStrategy=S" + level + "&assetClassScore=" + tolerance + "&productFamilyScore=" + knowledge
                + "&PiAssessmentScore=" + total;
    }

    private static int answer(String v) {
        return v != null && v.matches("[1-4]") ? Integer.parseInt(v) : 0;
    }

    private static int tile(String v) {
        return v != null && v.matches("\\d") && Integer.parseInt(v) >= 1 && Integer.parseInt(v) <= TILES.length ? Integer.parseInt(v) : 0;
    }

    /** A one-page PDF (Helvetica) with the lines, the first as the heading. */
    static byte[] pdf(String[] lines) {
        StringBuilder content = new StringBuilder("BT /F1 18 Tf 72 770 Td (" + lines[0] + ") Tj /F1 11 Tf");
        for (int i = 1; i < lines.length; i++) content.append(" 0 -24 Td (").append(lines[i].replace("(", "\\(").replace(")", "\\)")).append(") Tj");
        content.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        HttpStandIn.send(exchange, status, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>");
    }

    private static void redirect(HttpExchange exchange, String path) throws IOException {
        exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + path);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
