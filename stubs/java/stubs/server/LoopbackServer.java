/*
 * Shared part of the local HTTP stand-ins in this package (FuelPriceServer, InspectionServer,
 * DriveServer): an HTTP server on a free port of the loopback address handling one context, and
 * the response writer they all use.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

abstract class LoopbackServer {
    private final String context;
    private HttpServer server;
    /** The base URL that start() returned. */
    protected String base;

    LoopbackServer(String context) {
        this.context = context;
    }

    /** Starts the server and returns its base URL, ending in "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(context, this::handle);
        server.start();
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void handle(HttpExchange ex) throws IOException;

    /** A file of stubs/resources/stubs/server as UTF-8 text. */
    static String resource(String name) throws IOException {
        try (InputStream in = LoopbackServer.class.getResourceAsStream("/stubs/server/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Answers with the given status, type and body (no body when bytes is empty). */
    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
