package com.jalralia.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalralia.client.dto.RawRow;

import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Reads the rows of raw tables from the back end, one page at a time.
 */
public final class RawRows {

    private static final TypeReference<Map<String, Object>> COLUMNS = new TypeReference<>() {};

    private final HttpClient http = HttpClient.newHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();
    private final String baseUrl;

    /**
     * Reads from the back end at the given base URL, such as {@code http://localhost:8080}.
     */
    public RawRows(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Lists the rows of one table whose lastUpdatedTime lies in the request's window, one list a
     * page; each page is fetched when the iterator reaches it. A failed call throws from the iterator.
     */
    public Iterator<List<RawRow>> list(String dbName, String tableName, Request request) {
        String rowsUrl = baseUrl + "/raw/dbs/" + encode(dbName) + "/tables/" + encode(tableName)
                + "/rows?minLastUpdatedTime=" + request.getMinLastUpdatedTime()
                + "&maxLastUpdatedTime=" + request.getMaxLastUpdatedTime();
        return new Iterator<>() {
            /** The cursor of the next page: empty for the first one, null once the last was read. */
            private String cursor = "";

            @Override
            public boolean hasNext() {
                return cursor != null;
            }

            @Override
            public List<RawRow> next() {
                if (cursor == null) {
                    throw new NoSuchElementException();
                }
                JsonNode page = get(cursor.isEmpty() ? rowsUrl : rowsUrl + "&cursor=" + encode(cursor));
                List<RawRow> rows = new ArrayList<>();
                for (JsonNode item : page.path("items")) {
                    rows.add(new RawRow(item.path("key").asText(),
                            mapper.convertValue(item.path("columns"), COLUMNS),
                            item.path("lastUpdatedTime").asLong()));
                }
                cursor = page.path("nextCursor").textValue();
                return rows;
            }
        };
    }

    private JsonNode get(String url) {
        HttpResponse<String> response = http.sendAsync(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).join();
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("GET " + url + " answered " + response.statusCode() + ": " + response.body());
        }
        try {
            return mapper.readTree(response.body());
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Encodes a path segment or query value; a space becomes %20, which a path needs. */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
