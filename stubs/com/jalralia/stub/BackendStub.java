/*
 * Stand-in for the back end, which can't be had here: only its raw rows endpoint, rows kept in
 * memory per database and table, for tests and tries on this machine.
 */
package com.jalralia.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Serves {@code /raw/dbs/{db}/tables/{table}/rows}: POST stores rows, GET lists them by lastUpdatedTime.
 */
public final class BackendStub {

    private final ObjectMapper mapper = new ObjectMapper();
    /** Rows by "db/table", then by key. */
    private final Map<String, Map<String, ObjectNode>> tables = new HashMap<>();
    private final HttpServer server;

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/raw/dbs/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in back end on http://localhost:" + stub.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        if (path.length != 7 || !path[4].equals("tables") || !path[6].equals("rows")) {
            send(exchange, 404, "{\"error\":\"no such path\"}");
            return;
        }
        String table = decode(path[3]) + "/" + decode(path[5]);
        if (exchange.getRequestMethod().equals("POST")) {
            store(table, mapper.readTree(exchange.getRequestBody()));
            send(exchange, 200, "{}");
        } else {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
            String page = list(table, query);
            send(exchange, page == null ? 404 : 200, page == null ? "{\"error\":\"no such table\"}" : page);
        }
    }

    /** Stores each item under its key, stamped with the current time. */
    private synchronized void store(String table, JsonNode body) {
        long now = System.currentTimeMillis();
        Map<String, ObjectNode> rows = tables.computeIfAbsent(table, name -> new HashMap<>());
        for (JsonNode item : body.path("items")) {
            ObjectNode row = mapper.createObjectNode();
            row.set("key", item.path("key"));
            row.set("columns", item.path("columns"));
            row.put("lastUpdatedTime", now);
            rows.put(item.path("key").asText(), row);
        }
    }

    /** Returns one page of rows in the window as JSON, or null for a table with no rows. */
    private synchronized String list(String table, Map<String, String> query) throws IOException {
        Map<String, ObjectNode> rows = tables.get(table);
        if (rows == null) {
            return null;
        }
        long min = Long.parseLong(query.getOrDefault("minLastUpdatedTime", "0"));
        long max = Long.parseLong(query.getOrDefault("maxLastUpdatedTime", String.valueOf(Long.MAX_VALUE)));
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(query.getOrDefault("cursor", "0"));
        List<ObjectNode> window = rows.values().stream()
                .filter(row -> row.get("lastUpdatedTime").asLong() >= min && row.get("lastUpdatedTime").asLong() <= max)
                .sorted(Comparator.<ObjectNode>comparingLong(row -> row.get("lastUpdatedTime").asLong())
                        .thenComparing(row -> row.get("key").asText()))
                .collect(Collectors.toList());
        ObjectNode page = mapper.createObjectNode();
        page.putArray("items").addAll(window.subList(Math.min(offset, window.size()), Math.min(offset + limit, window.size())));
        if (offset + limit < window.size()) {
            page.put("nextCursor", String.valueOf(offset + limit));
        }
        return mapper.writeValueAsString(page);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
