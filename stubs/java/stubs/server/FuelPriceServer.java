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
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class FuelPriceServer {
    /** Path of the price table under the base URL that start() returns. */
    public static final String PAGE = "oil102/oil2017/A01/A0108/tablesprices.asp";

    private HttpServer server;

    /** Starts the server and returns its base URL, ending in "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!ex.getRequestURI().getPath().equals("/" + PAGE)) {
                ex.sendResponseHeaders(404, -1);
            } else if (!method.equals("GET") && !method.equals("HEAD")) {
                ex.sendResponseHeaders(405, -1);
            } else {
                byte[] page;
                try (InputStream in = FuelPriceServer.class.getResourceAsStream("/stubs/server/fuel_prices.html")) {
                    page = in.readAllBytes();
                }
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : page.length);
                try (OutputStream out = ex.getResponseBody()) {
                    if (method.equals("GET")) out.write(page);
                }
            }
        } finally {
            ex.close();
        }
    }
}
