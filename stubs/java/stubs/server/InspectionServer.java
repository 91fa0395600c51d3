/*
 * Stand-in for the vehicle inspection query page https://motor.epa.gov.tw/query/Query_Check.aspx
 * (scraped by quameza/InspectionFetcher), which cannot be reached here. A local HTTP server on the
 * loopback address: GET serves the ASP.NET-style query form (stubs/server/inspection_form.html)
 * with fresh hidden state fields and a session cookie; POST checks that the state fields and the
 * cookie belong to a served form, then looks the posted ctl00$MainContent$txtCarNo up in
 * stubs/server/inspection_plates.txt and answers with the result labels and test table
 * (stubs/server/inspection_result.html; no test table for a plate without test rows), or, for an
 * unknown plate, with the form and a not-found message and no result labels. Runs point the
 * "inspection_url" preference at start() + PAGE.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InspectionServer extends LoopbackServer {
    /** Path of the query page under the base URL that start() returns. */
    public static final String PAGE = "query/Query_Check.aspx";

    /**
     * Sessions stay in this map for as long as the server runs, unlike ASP.NET session state,
     * which ends after an idle timeout.
     */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    public InspectionServer() {
        super("/" + PAGE);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equals("GET")) {
                String session = UUID.randomUUID().toString().replace("-", "");
                // Both tokens are random Base64 text, not the serialized page state that ASP.NET
                // puts in __VIEWSTATE and __EVENTVALIDATION.
                String[] state = {token(), token()};
                sessions.put(session, state);
                ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/; HttpOnly");
                send(ex, 200, form(state, "", "", ""));
            } else if (ex.getRequestMethod().equals("POST")) {
                Map<String, String> posted = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A post passes here only by matching the copies stored under its session cookie,
                // whereas ASP.NET checks a MAC carried inside the posted view state itself.
                String[] state = sessions.get(cookie(ex, "ASP.NET_SessionId"));
                // ASP.NET refuses a post whose state fields were not issued with this session.
                if (state == null || !state[0].equals(posted.get("__VIEWSTATE"))
                        || !state[1].equals(posted.get("__EVENTVALIDATION"))
                        || !"5B4C8A2E".equals(posted.get("__VIEWSTATEGENERATOR"))) {
                    send(ex, 500, "<html><body><h1>Server Error in '/' Application.</h1><p>Validation of viewstate MAC failed.</p></body></html>");
                    return;
                }
                String plate = posted.getOrDefault("ctl00$MainContent$txtCarNo", "");
                String result = lookup(plate);
                send(ex, 200, form(state, plate, result == null ? "查無資料，請確認車牌號碼。" : "", result == null ? "" : result));
            } else {
                send(ex, 405, "");
            }
        } finally {
            ex.close();
        }
    }

    /** The result block for a plate in the data file, or null when the plate is not there. */
    private static String lookup(String plate) throws IOException {
        String key = normalize(plate);
        if (key.isEmpty()) return null;
        String[] car = null;
        StringBuilder rows = new StringBuilder();
        for (String line : resource("inspection_plates.txt").split("\n")) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 2 || !normalize(f[1]).equals(key)) continue;
            if (f[0].equals("car")) car = f;
            if (f[0].equals("test")) {
                rows.append("<tr>");
                for (int i = 2; i < f.length; i++) rows.append("<td>").append(escape(f[i])).append("</td>");
                rows.append("</tr>\n");
            }
        }
        if (car == null) return null;
        String page = resource("inspection_result.html")
                .replace("{{carNo}}", escape(car[1])).replace("{{brand}}", escape(car[2]))
                .replace("{{cc}}", escape(car[3])).replace("{{cycle}}", escape(car[4]))
                .replace("{{opDate}}", escape(car[5])).replace("{{issueDt}}", escape(car[6]))
                .replace("{{status}}", escape(car[7])).replace("{{rows}}", rows);
        return rows.length() == 0 ? page.substring(0, page.indexOf("<table id=\"scroll-table\">")) : page;
    }

    private static String form(String[] state, String plate, String message, String result) throws IOException {
        return resource("inspection_form.html")
                .replace("{{viewstate}}", state[0]).replace("{{eventvalidation}}", state[1])
                .replace("{{carNo}}", escape(plate)).replace("{{message}}", message)
                .replace("{{result}}", result);
    }

    private static String normalize(String plate) {
        return plate.replaceAll("[\\s-]", "").toUpperCase();
    }

    private static String token() {
        return java.util.Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return "";
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
