/*
 * Runs RawRows and RawPublisher against an in-memory back end, started afresh on a free loopback
 * port for each test. Rows are posted over HTTP, then read back by a publisher, by paging RawRows
 * directly, or asked for from a table never posted to. The database name holds a space, so the
 * encoding of path segments is exercised.
 */
package com.jalralia.client.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralia.client.RawRows;
import com.jalralia.client.Request;
import com.jalralia.client.dto.RawRow;
import com.jalralia.stub.BackendStub;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The raw publisher and RawRows against the stand-in back end. */
class RawPublisherTest {

    private BackendStub backend;
    private String baseUrl;

    @BeforeEach
    void startBackend() throws Exception {
        // Port 0 takes a free port, which port() then reports.
        backend = BackendStub.start(0);
        baseUrl = "http://localhost:" + backend.port();
    }

    @AfterEach
    void stopBackend() {
        // Stopped after each test, so no port or stored rows carry over to the next one.
        backend.stop();
    }

    /** Stores rows through the back end's POST, each item as JSON. */
    private void store(String table, List<String> items) throws Exception {
        // The space is written as %20 by hand here; RawRows gets the same segment from "sales db"
        // because encode turns + into %20. The table name goes in as is, so it must need no
        // encoding.
        HttpRequest post = HttpRequest.newBuilder(URI.create(baseUrl + "/raw/dbs/sales%20db/tables/" + table + "/rows"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"items\":[" + String.join(",", items) + "]}"))
                .build();
        // A path the back end rejects fails the test here, rather than later as an empty read.
        assertEquals(200, HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void streamsTheRowsOfATable() throws Exception {
        store("orders", List.of("{\"key\":\"a\",\"columns\":{\"n\":1}}", "{\"key\":\"b\",\"columns\":{\"n\":2}}"));
        List<RawRow> delivered = new CopyOnWriteArrayList<>();
        // The start is the default epoch, and with a zero offset the loop's to passes this end
        // about 1 ms later, so the future completes within a poll or two.
        RawPublisher publisher = RawPublisher.of(new RawRows(baseUrl), "sales db", "orders")
                .withPollingInterval(Duration.ofMillis(20))
                .withPollingOffset(Duration.ZERO)
                .withEndTime(Instant.now().plusMillis(1))
                .withConsumer(delivered::addAll);

        assertTrue(publisher.start().get(5, TimeUnit.SECONDS));
        assertEquals(List.of("a", "b"), delivered.stream().map(RawRow::getKey).collect(Collectors.toList()));
        // Jackson's convertValue into Map<String, Object> makes a small JSON integer an Integer,
        // which equals the boxed 2.
        assertEquals(2, delivered.get(1).getColumns().get("n"));
    }

    @Test
    void rawRowsFollowsTheCursorAcrossPages() throws Exception {
        // 101 keys, k000 to k100, zero-padded so that their string order matches their numeric
        // order.
        List<String> keys = IntStream.range(0, 101).mapToObj(i -> String.format("k%03d", i)).collect(Collectors.toList());
        store("orders", keys.stream().map(key -> "{\"key\":\"" + key + "\",\"columns\":{}}").collect(Collectors.toList()));

        List<Integer> pageSizes = new ArrayList<>();
        List<String> read = new ArrayList<>();
        Iterator<List<RawRow>> pages = new RawRows(baseUrl).list("sales db", "orders", Request.create());
        pages.forEachRemaining(page -> {
            pageSizes.add(page.size());
            page.forEach(row -> read.add(row.getKey()));
        });
        // RawRows sends no limit, so the back end picks the page size. One row past a full page of
        // 100 forces a second request with the cursor, and that page has no nextCursor, so
        // textValue gives null and hasNext turns false.
        assertEquals(List.of(100, 1), pageSizes);
        // Every key read once and in posted order shows that nothing is lost or repeated at the
        // page boundary.
        assertEquals(keys, read);
    }

    @Test
    void rawRowsThrowsOnAnErrorStatus() {
        // list only builds the URL; the GET runs on next, so the error is thrown there.
        Iterator<List<RawRow>> pages = new RawRows(baseUrl).list("sales db", "missing", Request.create());

        IllegalStateException thrown = assertThrows(IllegalStateException.class, pages::next);
        // The status code comes from the message that get builds for any status outside 2xx.
        assertTrue(thrown.getMessage().contains("404"), thrown.getMessage());
    }
}
