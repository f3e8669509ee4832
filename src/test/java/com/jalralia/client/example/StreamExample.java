/*
 * Starts two publishers side by side, one reading a raw table over HTTP and one reading a fixed
 * in-memory map of fruit, and prints each batch their consumers receive. Both poll once a second
 * with the default 2 s offset and share one end time, and main blocks on both futures before
 * printing their results.
 */
package com.jalralia.client.example;

import com.jalralia.client.RawRows;
import com.jalralia.client.Request;
import com.jalralia.client.stream.ListSource;
import com.jalralia.client.stream.Publisher;
import com.jalralia.client.stream.RawPublisher;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * Streams one raw table and a small in-memory source for a few seconds, printing each batch.
 * Arguments: the back end's base URL, the database name and the table name.
 */
public final class StreamExample {

    public static void main(String[] args) throws Exception {
        // Both loops stop only once now minus the 2 s offset reaches this end, so the example runs
        // about five seconds, not three.
        Instant end = Instant.now().plusSeconds(3);
        long now = System.currentTimeMillis();
        // Worked through the windows: apple, 10 s old, lies in the first window, which ends 2 s
        // behind now; pear arrives in a later batch once the clock passes its stamp plus 2 s;
        // plum, 2 s ahead, arrives once the clock passes now plus 4 s, still before the end.
        Map<String, Long> fruitByLastUpdatedTime = Map.of("apple", now - 10_000, "pear", now - 1_000, "plum", now + 2_000);
        // Each call gives a single page holding the fruit whose stamp lies in the request's
        // inclusive window, so each window prints one batch, an empty one when nothing falls in
        // it.
        ListSource<String> fruit = request -> List.of(fruitByLastUpdatedTime.entrySet().stream()
                .filter(e -> e.getValue() >= request.getMinLastUpdatedTime() && e.getValue() <= request.getMaxLastUpdatedTime())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList())).iterator();

        // Each with... call builds a new publisher from a copy of the settings, so only the last
        // one in the chain is started; args must hold the base URL, database and table.
        Future<Boolean> rows = RawPublisher.of(new RawRows(args[0]), args[1], args[2])
                .withPollingInterval(Duration.ofSeconds(1))
                .withEndTime(end)
                .withConsumer(batch -> System.out.println("raw rows: " + batch))
                .start();
        Future<Boolean> items = Publisher.of(fruit, Request.create())
                .withPollingInterval(Duration.ofSeconds(1))
                .withEndTime(end)
                .withConsumer(batch -> System.out.println("items: " + batch))
                .start();
        // get() blocks until each loop ends, and a loop that failed is thrown here as an
        // ExecutionException.
        System.out.println("done: " + rows.get() + " " + items.get());
    }
}
