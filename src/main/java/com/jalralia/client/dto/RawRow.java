package com.jalralia.client.dto;

import java.util.Map;

/**
 * One row of a raw table: its key, its columns and when it was last updated (epoch milliseconds).
 */
public final class RawRow {

    private final String key;
    private final Map<String, Object> columns;
    private final long lastUpdatedTime;

    public RawRow(String key, Map<String, Object> columns, long lastUpdatedTime) {
        this.key = key;
        this.columns = columns;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getColumns() {
        return columns;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    @Override
    public String toString() {
        return "RawRow{key=" + key + ", columns=" + columns + ", lastUpdatedTime=" + lastUpdatedTime + "}";
    }
}
