/*
 * Tests the shared polling loop through Publisher with a source whose items are their own
 * lastUpdatedTime, so each delivered item shows which window held it. The tests cover which items
 * reach the consumer between a start and an end, that consecutive windows meet exactly, that abort
 * ends a loop with no end, and that a source's exception fails the future.
 */
package com.jalralia.client.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralia.client.Request;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PublisherTest {

    /**
     * A thread-safe list, because the source adds to it on the publisher's thread while the test
     * thread reads it after get().
     */
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    /** A caller's source of items that are their own lastUpdatedTime; it records each request. */
    private ListSource<Long> source(Long... stamps) {
        // Records the request first, so the windows can be checked even when no stamp falls in
        // them.
        return request -> {
            requests.add(request);
            return List.of(List.of(stamps).stream()
                    .filter(t -> t >= request.getMinLastUpdatedTime() && t <= request.getMaxLastUpdatedTime())
                    .collect(Collectors.toList())).iterator();
        };
    }

    @Test
    void publishesTheItemsFromStartTimeUpToEndTimeOnce() throws Exception {
        List<Long> delivered = new CopyOnWriteArrayList<>();
        // Start 1000 and end 2000 are both in the past, so the first pass takes to as the end and
        // lists 1000 to 1999. 999 lies before the start and 2000 at the exclusive end, so neither
        // is delivered, and the loop returns without waiting.
        Publisher<Long> publisher = Publisher.of(source(999L, 1000L, 1500L, 1999L, 2000L), Request.create())
                .withStartTime(Instant.ofEpochMilli(1000))
                .withEndTime(Instant.ofEpochMilli(2000))
                .withConsumer(delivered::addAll);

        assertTrue(publisher.start().get(5, TimeUnit.SECONDS));
        assertEquals(List.of(1000L, 1500L, 1999L), delivered);
    }

    @Test
    void windowsMeetWithNoGapOrOverlap() throws Exception {
        // Start lies one second back so the first window holds time, and the end lies half a
        // second ahead so several 20 ms polls run before to reaches it.
        Instant start = Instant.now().minusSeconds(1);
        Instant end = Instant.now().plusMillis(500);
        Publisher.of(source(), Request.create())
                .withPollingInterval(Duration.ofMillis(20))
                .withPollingOffset(Duration.ZERO)
                .withStartTime(start)
                .withEndTime(end)
                .start().get(5, TimeUnit.SECONDS);

        assertTrue(requests.size() > 1);
        assertEquals(start.toEpochMilli(), requests.get(0).getMinLastUpdatedTime());
        for (int i = 1; i < requests.size(); i++) {
            // The loop asks for toMillis - 1 as the max and then moves fromMillis to toMillis, so
            // each min is the previous max plus one.
            assertEquals(requests.get(i - 1).getMaxLastUpdatedTime() + 1, requests.get(i).getMinLastUpdatedTime());
        }
        // The loop ends on the pass where to equals the end, and that window stops one millisecond
        // short of it.
        assertEquals(end.toEpochMilli() - 1, requests.get(requests.size() - 1).getMaxLastUpdatedTime());
    }

    @Test
    void abortStopsALoopWithNoEndTime() throws Exception {
        // With the default end of Instant.MAX and an hour between polls, the future can only
        // finish within 5 s if abort wakes the wait.
        Publisher<Long> publisher = Publisher.of(source(), Request.create()).withPollingInterval(Duration.ofHours(1));
        var future = publisher.start();
        // This may run before the loop reaches its wait; the latch stays counted down, so the wait
        // then returns true at once.
        publisher.abort();

        assertTrue(future.get(5, TimeUnit.SECONDS));
    }

    @Test
    void aFailingSourceFailsTheFuture() {
        ListSource<Long> failing = request -> {
            // Thrown on the first list call, which poll does not catch, so the FutureTask fails
            // with this IOException as the cause.
            throw new IOException("source down");
        };
        var future = Publisher.of(failing, Request.create()).start();

        ExecutionException thrown = assertThrows(ExecutionException.class, () -> future.get(5, TimeUnit.SECONDS));
        assertEquals("source down", thrown.getCause().getMessage());
    }
}
