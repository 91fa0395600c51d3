/*
 * Stand-in for the MOEA fuel price table page
 * https://www2.moeaboe.gov.tw/oil102/oil2017/A01/A0108/tablesprices.asp (read by
 * quameza/FuelPriceFetcher and FuelPriceUpdater), which cannot be reached here. A local HTTP
 * server on the loopback address that answers GET (and HEAD) of that path with the table in
 * stubs/server/fuel_prices.html (CPC 台灣中油 and FPCC 台塑石化 rows, newest week first), and 404 for
 * any other path. Runs point the "fuel_price_url" preference at start() + PAGE.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FuelPriceServer extends LoopbackServer {
    /** Path of the price table under the base URL that start() returns. */
    public static final String PAGE = "oil102/oil2017/A01/A0108/tablesprices.asp";

    public FuelPriceServer() {
        super("/");
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!ex.getRequestURI().getPath().equals("/" + PAGE)) {
                ex.sendResponseHeaders(404, -1);
            } else if (!method.equals("GET") && !method.equals("HEAD")) {
                ex.sendResponseHeaders(405, -1);
            } else {
                byte[] page = resource("fuel_prices.html").getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "text/html; charset=utf-8", method.equals("HEAD") ? new byte[0] : page);
            }
        } finally {
            ex.close();
        }
    }
}
