package com.jalralia.client;

/**
 * Immutable request parameters handed to an item source: the lastUpdatedTime window to list.
 */
public final class Request {

    private final long minLastUpdatedTime;
    private final long maxLastUpdatedTime;

    private Request(long minLastUpdatedTime, long maxLastUpdatedTime) {
        this.minLastUpdatedTime = minLastUpdatedTime;
        this.maxLastUpdatedTime = maxLastUpdatedTime;
    }

    /**
     * Returns a request with no filter: every lastUpdatedTime from the epoch on.
     */
    public static Request create() {
        return new Request(0L, Long.MAX_VALUE);
    }

    /**
     * Returns a copy filtered on lastUpdatedTime from min to max, epoch milliseconds, both inclusive.
     */
    public Request withLastUpdatedTime(long min, long max) {
        return new Request(min, max);
    }

    public long getMinLastUpdatedTime() {
        return minLastUpdatedTime;
    }

    public long getMaxLastUpdatedTime() {
        return maxLastUpdatedTime;
    }
}
