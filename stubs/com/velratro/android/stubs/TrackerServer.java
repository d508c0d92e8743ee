// Stand-in for the anti-theft tracker server, which cannot be had (described below).
package com.velratro.android.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the anti-theft tracker server. It keeps accounts (e-mail, password), sign-in
 * sessions, devices (their device_data) and the mails it would send, all in memory. Every
 * request is a JSON POST, every answer {"status":..,"deviceid":..,"message":..}:
 * /devices/new/ (with userInfo, or a session cookie), /user/login/ (sets the cookie),
 * /user/forgot/step1/, /user/updateprofile/, /devices/forgotPIN/ (mails the device's LockPIN),
 * /devices/updatedevicedata/.
 * Start: {@code java -cp <classes>:<gson.jar> com.velratro.android.stubs.TrackerServer <port>},
 * then point {@code trackerUrl} of k7config.xyz at {@code http://127.0.0.1:<port>}.
 */
public class TrackerServer {
    private final int port;
    private HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> deviceOwners = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, List<String>> mails = new HashMap<>();

    public TrackerServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Tracker stand-in at " + new TrackerServer(Integer.parseInt(args[0])).start());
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
    }

    /** The device_data stored for a device id, or null. */
    public synchronized JsonObject deviceData(String deviceId) {
        return devices.get(deviceId);
    }

    /** The mails sent to an address, oldest first. */
    public synchronized List<String> mailsTo(String email) {
        List<String> list = mails.get(email);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Makes the account if it is new; returns the id of the account's device with this UID (new or updated), or null for a wrong password. */
    public synchronized String registerDevice(String email, String password, JsonObject deviceData) {
        String known = passwords.get(email);
        if (known != null && !known.equals(password))
            return null;
        passwords.put(email, password);
        return storeDevice(email, deviceData);
    }

    private String storeDevice(String email, JsonObject deviceData) {
        String uid = deviceData.has("UID") ? deviceData.get("UID").getAsString() : "";
        for (Map.Entry<String, JsonObject> device : devices.entrySet()) {
            JsonObject data = device.getValue();
            if (email.equals(deviceOwners.get(device.getKey())) && data.has("UID") && data.get("UID").getAsString().equals(uid)) {
                for (Map.Entry<String, JsonElement> field : deviceData.entrySet())
                    data.add(field.getKey(), field.getValue());
                return device.getKey();
            }
        }
        String id = "device-" + (devices.size() + 1);
        devices.put(id, deviceData);
        deviceOwners.put(id, email);
        return id;
    }

    private synchronized String answer(String path, JsonObject body, String session) {
        String email = session == null ? null : sessions.get(session);
        switch (path) {
            case "/user/login/": {
                String password = passwords.get(text(body, "email"));
                if (password == null || !password.equals(text(body, "password")))
                    return reply("Failure", null, "Wrong e-mail or password");
                String cookie = UUID.randomUUID().toString();
                sessions.put(cookie, text(body, "email"));
                return reply("LoginSuccess", null, "session=" + cookie);
            }
            case "/devices/new/": {
                if (!body.has("device_data"))
                    return reply("Failure", null, "No device_data");
                String id;
                if (body.has("userInfo")) {
                    JsonObject user = body.getAsJsonObject("userInfo");
                    id = registerDevice(text(user, "EmailId"), text(user, "Password"), body.getAsJsonObject("device_data"));
                } else {
                    id = email == null ? null : storeDevice(email, body.getAsJsonObject("device_data"));
                }
                return id == null ? reply("Failure", null, "Not signed in") : reply("DeviceRegistrationSuccess", id, "Device registered");
            }
            case "/user/forgot/step1/":
                if (!passwords.containsKey(text(body, "email")))
                    return reply("Failure", null, "Unknown e-mail");
                mail(text(body, "email"), "Follow this link to choose a new password.");
                return reply("Success", null, "Reset mail sent");
            case "/user/updateprofile/":
                if (email == null || text(body, "password") == null)
                    return reply("Failure", null, "Not signed in");
                passwords.put(email, text(body, "password"));
                return reply("Success", null, "Password changed");
            case "/devices/forgotPIN/": {
                String id = text(body, "deviceid");
                if (id == null || !devices.containsKey(id) || !deviceOwners.get(id).equals(text(body, "EmailId")))
                    return reply("Failure", null, "Unknown device");
                mail(deviceOwners.get(id), "Your anti-theft PIN is " + text(devices.get(id), "LockPIN"));
                return reply("Success", null, "PIN sent");
            }
            case "/devices/updatedevicedata/": {
                JsonObject data = devices.get(text(body, "deviceid"));
                if (data == null || !body.has("device_data"))
                    return reply("Failure", null, "Unknown device");
                for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("device_data").entrySet())
                    data.add(field.getKey(), field.getValue());
                return reply("Success", null, "Device updated");
            }
            default:
                return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String result;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String session = cookie == null ? null : cookie.replaceFirst("^session=", "");
            result = answer(exchange.getRequestURI().getPath(), body, session);
        } catch (RuntimeException e) {
            result = reply("Failure", null, "Bad request");
        }
        if (result == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject json = JsonParser.parseString(result).getAsJsonObject();
        if ("LoginSuccess".equals(text(json, "status")))
            exchange.getResponseHeaders().add("Set-Cookie", text(json, "message") + "; Path=/");
        byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private void mail(String to, String text) {
        List<String> list = mails.get(to);
        if (list == null)
            mails.put(to, list = new ArrayList<>());
        list.add(text);
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static String reply(String status, String deviceId, String message) {
        Map<String, String> reply = new HashMap<>();
        reply.put("status", status);
        reply.put("deviceid", deviceId);
        reply.put("message", message);
        return new Gson().toJson(reply);
    }
}
