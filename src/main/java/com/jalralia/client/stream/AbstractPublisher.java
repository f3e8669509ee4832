package com.jalralia.client.stream;

import java.time.Duration;
import java.time.Instant;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Base of the publishers: the settings they share and the polling loop that streams the items,
 * time window by time window, to the consumer.
 *
 * @param <T> the item type
 * @param <P> the publisher type, which the {@code with...} methods return
 */
public abstract class AbstractPublisher<T, P extends AbstractPublisher<T, P>> {

    /** Counted down by abort(); the loop waits on it between polls. */
    private final CountDownLatch aborted = new CountDownLatch(1);

    protected abstract Duration getPollingInterval();

    /** How far behind now a window ends, so that late writes land before it is read. */
    protected abstract Duration getPollingOffset();

    protected abstract Instant getStartTime();

    /** Where the stream ends; {@code Instant.MAX} means no end: it runs until aborted. */
    protected abstract Instant getEndTime();

    @Nullable
    abstract Consumer<List<T>> getConsumer();

    abstract Builder<T, P> toBuilder();

    /**
     * Lists the items whose lastUpdatedTime lies from min to max, epoch milliseconds, both inclusive.
     */
    abstract Iterator<List<T>> list(long minLastUpdatedTime, long maxLastUpdatedTime) throws Exception;

    public P withPollingInterval(Duration pollingInterval) {
        return toBuilder().setPollingInterval(pollingInterval).build();
    }

    public P withPollingOffset(Duration pollingOffset) {
        return toBuilder().setPollingOffset(pollingOffset).build();
    }

    public P withStartTime(Instant startTime) {
        return toBuilder().setStartTime(startTime).build();
    }

    public P withEndTime(Instant endTime) {
        return toBuilder().setEndTime(endTime).build();
    }

    public P withConsumer(Consumer<List<T>> consumer) {
        return toBuilder().setConsumer(consumer).build();
    }

    /**
     * Runs the polling loop on a thread of its own. The future gives true once the end time is
     * covered or abort() is called, and fails with the exception that ended the loop.
     */
    public Future<Boolean> start() {
        FutureTask<Boolean> task = new FutureTask<>(this::poll);
        new Thread(task).start();
        return task;
    }

    /** Stops the polling loop at its next wait. */
    public void abort() {
        aborted.countDown();
    }

    /**
     * Reads window after window: each starts where the last one ended and ends at now minus the
     * polling offset, or at the end time when that is earlier.
     */
    private Boolean poll() throws Exception {
        Consumer<List<T>> consumer = getConsumer();
        long fromMillis = getStartTime().toEpochMilli();
        while (true) {
            Instant latest = Instant.now().minus(getPollingOffset());
            Instant to = latest.isBefore(getEndTime()) ? latest : getEndTime();
            long toMillis = to.toEpochMilli();
            if (toMillis > fromMillis) {
                Iterator<List<T>> lists = list(fromMillis, toMillis - 1);
                while (lists.hasNext()) {
                    List<T> items = lists.next();
                    if (consumer != null) {
                        consumer.accept(items);
                    }
                }
                fromMillis = toMillis;
            }
            if (to.equals(getEndTime()) || aborted.await(getPollingInterval().toMillis(), TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
    }

    /**
     * Builder of the settings that both publishers share.
     */
    abstract static class Builder<T, P> {

        abstract Builder<T, P> setPollingInterval(Duration pollingInterval);

        abstract Builder<T, P> setPollingOffset(Duration pollingOffset);

        abstract Builder<T, P> setStartTime(Instant startTime);

        abstract Builder<T, P> setEndTime(Instant endTime);

        abstract Builder<T, P> setConsumer(Consumer<List<T>> consumer);

        abstract P build();

        /** Sets the defaults: polling every 5 s, 2 s behind now, from the epoch on, with no end. */
        Builder<T, P> setDefaults() {
            return setPollingInterval(Duration.ofSeconds(5))
                    .setPollingOffset(Duration.ofSeconds(2))
                    .setStartTime(Instant.EPOCH)
                    .setEndTime(Instant.MAX);
        }
    }
}
