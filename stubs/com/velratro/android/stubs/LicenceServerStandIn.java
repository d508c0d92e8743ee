// Stand-in for the vendor's licence server (product registration and deactivation, forgot key,
// forgot password, key exchange after a Play purchase, and the backup CHECK_KEY), which cannot be
// had. It ALWAYS REFUSES, answering in the formats the app parses, so the app shows its own
// refusal and stays unregistered. Point the app at it through config.BaseConfig's override file
// k7config.xyz (licenseServerUrl, forgotPasswordUrl, keyExchangeUrl, deactivateUrl, checkKeyUrl).
// Run: java -cp <classes+gson> com.velratro.android.stubs.LicenceServerStandIn [port]
package com.velratro.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenceServerStandIn {

    public static final String LICENSE = "/license";
    public static final String FORGOT_PASSWORD = "/forgotpassword";
    public static final String KEY_EXCHANGE = "/keyexchange";
    public static final String DEACTIVATE = "/deactivate";
    public static final String CHECK_KEY = "/checkkey";

    private HttpServer server;
    /** Each request received, as "METHOD path?query body", in order of arrival. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        String reply;
        switch (path) {
            case LICENSE:
                // Registration, forgot key and Deactivate=1 are all refused: "In Correct Serial
                // Number", subscription type UNKNOWN, not activated, no expiry, no key returned.
                exchange.getResponseHeaders().set("status", "0");
                exchange.getResponseHeaders().set("RegStatus", "12");
                exchange.getResponseHeaders().set("ST", "0");
                exchange.getResponseHeaders().set("SS", "0");
                exchange.getResponseHeaders().set("D1", String.valueOf(System.currentTimeMillis() / 1000));
                exchange.getResponseHeaders().set("D3", "0");
                exchange.getResponseHeaders().set("PL", "0");
                reply = "";
                break;
            case FORGOT_PASSWORD:
                reply = "{\"sts\":0}";
                break;
            case KEY_EXCHANGE:
                reply = "{\"status\":1,\"status_message\":\"refused\",\"serial_key\":\"\"}";
                break;
            case DEACTIVATE:
                reply = "[{\"err_code\":0}]";
                break;
            case CHECK_KEY:
                // 3333 = invalid key
                reply = "{\"MaxUsers\":\"3333\"}";
                break;
            default:
                send(exchange, 404, "");
                return;
        }
        send(exchange, 200, reply);
    }

    static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenceServerStandIn stub = new LicenceServerStandIn();
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8470);
        System.out.println("licence stand-in (always refuses): " + stub.url(LICENSE) + ", " + stub.url(FORGOT_PASSWORD)
                + ", " + stub.url(KEY_EXCHANGE) + ", " + stub.url(DEACTIVATE) + ", " + stub.url(CHECK_KEY));
    }
}
