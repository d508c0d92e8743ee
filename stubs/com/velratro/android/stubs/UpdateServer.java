// Stand-in for the virus-definition update server, which cannot be had (described below).
package com.velratro.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the virus-definition update server: serves the definition files ({@code *.def})
 * and {@code version.txt} of the folder it is given, read at each request. Under any path prefix,
 * {@code GET .../index} lists the file names one a line and {@code GET .../<name>} returns a file.
 * Start: {@code java com.velratro.android.stubs.UpdateServer <folder> <port>}, then point
 * {@code updateUrl} of k7config.xyz at {@code http://127.0.0.1:<port>}.
 */
public class UpdateServer {
    private final File folder;
    private final int port;
    private HttpServer server;

    public UpdateServer(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    /** Starts on 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        if ("index".equals(name)) {
            StringBuilder index = new StringBuilder();
            String[] names = folder.list();
            if (names != null) {
                Arrays.sort(names);
                for (String n : names)
                    if (isServed(n))
                        index.append(n).append('\n');
            }
            body = index.toString().getBytes(StandardCharsets.UTF_8);
        } else if (isServed(name) && new File(folder, name).isFile()) {
            body = Files.readAllBytes(new File(folder, name).toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static boolean isServed(String name) {
        return name.endsWith(".def") || name.equals("version.txt");
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("update server on " + server.start() + " serving " + new File(args[0]).getAbsolutePath());
    }
}
