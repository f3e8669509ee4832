package com.jalralia.client.stream;

import com.jalralia.client.Request;

import java.util.Iterator;
import java.util.List;

/**
 * Interface that represents the item source of a data {@code Publisher}.
 */
public interface ListSource<T> {

    /**
     * Returns the items for the request as successive lists, and may throw any checked exception.
     */
    Iterator<List<T>> list(Request requestParameters) throws Exception;
}
