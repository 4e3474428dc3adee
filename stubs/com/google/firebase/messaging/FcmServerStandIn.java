// Stand-in for the FCM legacy HTTP send endpoint (https://fcm.googleapis.com/fcm/send): a small
// HTTP server on 127.0.0.1 that answers as FCM does and keeps each accepted data message for its
// token, so that a run or test can hand it to the receiving device's messaging service.
package com.google.firebase.messaging;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class FcmServerStandIn {

    private static final Random random = new Random();
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static HttpServer server;

    private FcmServerStandIn() {
    }

    /**
     * Starts the server once per process and returns its send URL,
     * "http://127.0.0.1:<port>/fcm/send", which it also puts in the System property "fcm.send.url".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/fcm/send", FcmServerStandIn::send);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
        System.setProperty("fcm.send.url", url);
        return url;
    }

    /** Returns and forgets the data maps accepted for the token, oldest first. */
    public static synchronized List<Map<String, String>> takeMessages(String token) {
        List<Map<String, String>> messages = received.remove(token);
        return messages != null ? messages : new ArrayList<>();
    }

    /**
     * Takes {"to": token, "data": {...}}. A missing, empty or malformed token fails with
     * "InvalidRegistration", as FCM does.
     */
    private static void send(HttpExchange exchange) throws IOException {
        // No Authorization header is checked, whereas FCM answers 401 without a valid server key;
        // registration_ids is not read either.
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement to = request.get("to");
        JsonObject result = new JsonObject();
        // Any token made of these characters is accepted and queued, even one no device holds,
        // which FCM rejects; a topic such as /topics/news, which FCM accepts, fails here.
        boolean accepted = to != null && to.isJsonPrimitive() && to.getAsString().matches("[A-Za-z0-9_:\\-]+");
        if (accepted) {
            Map<String, String> data = new LinkedHashMap<>();
            JsonElement dataJson = request.get("data");
            if (dataJson != null && dataJson.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : dataJson.getAsJsonObject().entrySet()) {
                    if (!entry.getValue().isJsonNull()) {
                        data.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
            synchronized (FcmServerStandIn.class) {
                received.computeIfAbsent(to.getAsString(), token -> new ArrayList<>()).add(data);
            }
            result.addProperty("message_id", "0:" + System.currentTimeMillis() + "%" + Long.toHexString(random.nextLong()));
        } else {
            result.addProperty("error", "InvalidRegistration");
        }
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject response = new JsonObject();
        response.addProperty("multicast_id", random.nextLong() & Long.MAX_VALUE);
        response.addProperty("success", accepted ? 1 : 0);
        response.addProperty("failure", accepted ? 0 : 1);
        response.addProperty("canonical_ids", 0);
        response.add("results", results);
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
