package com.jalralia.client.stream;

import com.jalralia.client.RawRows;
import com.jalralia.client.Request;
import com.jalralia.client.dto.RawRow;

import java.util.Iterator;
import java.util.List;

/**
 * Streams the rows of one raw table from the back end to a consumer, time window by time window.
 */
public abstract class RawPublisher extends AbstractPublisher<RawRow, RawPublisher> {

    abstract RawRows getRawRows();

    abstract String getRawDbName();

    abstract String getRawTableName();

    /**
     * Returns a publisher of the table's rows with the default settings and no consumer.
     */
    public static RawPublisher of(RawRows rawRows, String rawDbName, String rawTableName) {
        return new AutoValue_RawPublisher.Builder().setRawRows(rawRows).setRawDbName(rawDbName)
                .setRawTableName(rawTableName).setDefaults().build();
    }

    @Override
    Iterator<List<RawRow>> list(long minLastUpdatedTime, long maxLastUpdatedTime) {
        return getRawRows().list(getRawDbName(), getRawTableName(),
                Request.create().withLastUpdatedTime(minLastUpdatedTime, maxLastUpdatedTime));
    }

    /**
     * Builder of a raw publisher's settings.
     */
    abstract static class Builder extends AbstractPublisher.Builder<RawRow, RawPublisher> {

        abstract Builder setRawRows(RawRows rawRows);

        abstract Builder setRawDbName(String rawDbName);

        abstract Builder setRawTableName(String rawTableName);
    }
}
