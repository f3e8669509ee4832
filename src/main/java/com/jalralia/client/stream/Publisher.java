package com.jalralia.client.stream;

import com.jalralia.client.Request;

import java.util.Iterator;
import java.util.List;

/**
 * Streams the items of a caller's {@link ListSource} to a consumer, time window by time window.
 *
 * @param <T> the item type
 */
public abstract class Publisher<T> extends AbstractPublisher<T, Publisher<T>> {

    abstract ListSource<T> getSource();

    /** The request handed to the source, each time with the window's lastUpdatedTime filter. */
    abstract Request getRequest();

    /**
     * Returns a publisher of the source's items with the default settings and no consumer.
     */
    public static <T> Publisher<T> of(ListSource<T> source, Request request) {
        return new AutoValue_Publisher.Builder<T>().setSource(source).setRequest(request).setDefaults().build();
    }

    @Override
    Iterator<List<T>> list(long minLastUpdatedTime, long maxLastUpdatedTime) throws Exception {
        return getSource().list(getRequest().withLastUpdatedTime(minLastUpdatedTime, maxLastUpdatedTime));
    }

    /**
     * Builder of a publisher's settings.
     */
    abstract static class Builder<T> extends AbstractPublisher.Builder<T, Publisher<T>> {

        abstract Builder<T> setSource(ListSource<T> source);

        abstract Builder<T> setRequest(Request request);
    }
}
