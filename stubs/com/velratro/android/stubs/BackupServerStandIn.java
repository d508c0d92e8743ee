// Stand-in for the vendor's contact backup server (BACKUP, BACKUP_LIST, RESTORE), which cannot be
// had. It really stores each uploaded backup in memory, keyed by product key, e-mail and backup
// label, lists them and returns the stored contacts, in the JSON formats that
// BackupRestore/Backup, BackupRestoreActivity and Restore build and parse. Point the app at it
// through config.BaseConfig's override file k7config.xyz (backupUrl, backupListUrl, restoreUrl).
// Run: java -cp <classes+gson> com.velratro.android.stubs.BackupServerStandIn [port]
package com.velratro.android.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackupServerStandIn {

    public static final String BACKUP = "/backup";
    public static final String BACKUP_LIST = "/backuplist";
    public static final String RESTORE = "/restore";

    private HttpServer server;
    /** "productKey|email" to (backup label, "" for none, to the uploaded document). */
    private final Map<String, Map<String, JsonObject>> store = new LinkedHashMap<>();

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

    /** The stored backup of this key, e-mail and label ("" for none), or null. */
    public synchronized JsonObject stored(String productKey, String email, String label) {
        Map<String, JsonObject> backups = store.get(productKey + "|" + email);
        return backups == null ? null : backups.get(label);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!request.has("ProductKey")) {
                throw new IllegalStateException("ProductKey missing");
            }
            String owner = request.get("ProductKey").getAsString() + "|" + text(request, "email");
            switch (exchange.getRequestURI().getPath()) {
                case BACKUP:
                    backup(owner, request, reply);
                    break;
                case BACKUP_LIST:
                    list(owner, reply);
                    break;
                case RESTORE:
                    restore(owner, request, reply);
                    break;
                default:
                    LicenceServerStandIn.send(exchange, 404, "");
                    return;
            }
        } catch (RuntimeException e) {
            reply.addProperty("status", "Not-OK");
            reply.addProperty("message", "Invalid request: " + e.getMessage());
        }
        LicenceServerStandIn.send(exchange, 200, reply.toString());
    }

    private synchronized void backup(String owner, JsonObject request, JsonObject reply) {
        store.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(text(request, "backupLabel"), request);
        reply.addProperty("status", "OK");
        reply.addProperty("message", request.get("contactCount").getAsInt() + " contacts backed up.");
    }

    private synchronized void list(String owner, JsonObject reply) {
        Map<String, JsonObject> backups = store.get(owner);
        reply.addProperty("status", "OK");
        if (backups == null || backups.isEmpty()) {
            reply.addProperty("code", "463");
            reply.addProperty("message", "No backup is stored for this product key.");
            return;
        }
        JsonArray labels = new JsonArray();
        for (Map.Entry<String, JsonObject> backup : backups.entrySet()) {
            JsonObject label = new JsonObject();
            label.addProperty("Name", backup.getKey());
            // The upload sends "yyyy-MM-dd HH:mm:ss" (device time); the list wants epoch ms.
            label.addProperty("last_backup_date", String.valueOf(epochMillis(text(backup.getValue(), "last_backup_date"))));
            labels.add(label);
        }
        JsonObject message = new JsonObject();
        message.add("labelList", labels);
        reply.addProperty("code", "200");
        reply.add("message", message);
    }

    private synchronized void restore(String owner, JsonObject request, JsonObject reply) {
        Map<String, JsonObject> backups = store.get(owner);
        JsonObject backup = backups == null ? null : backups.get(text(request, "backupLabel"));
        if (backup == null) {
            reply.addProperty("status", "Not-OK");
            reply.addProperty("message", "No backup is stored under this name.");
            return;
        }
        JsonObject message = new JsonObject();
        message.add("last_backup_date", backup.get("last_backup_date"));
        message.add("contactCount", backup.get("contactCount"));
        message.add("backupcontent", backup.get("backupcontent"));
        reply.addProperty("status", "OK");
        reply.add("message", message);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long epochMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad last_backup_date " + date);
        }
    }

    public static void main(String[] args) throws IOException {
        BackupServerStandIn stub = new BackupServerStandIn();
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8471);
        System.out.println("backup stand-in: " + stub.url(BACKUP) + ", " + stub.url(BACKUP_LIST) + ", " + stub.url(RESTORE));
    }
}
