package com.dalvevan.api.service;

import java.util.List;

/**
 * Reads a pick list of values from a list service.
 */
public interface ListServiceClient {

    /**
     * The values of the list, as text; throws a RuntimeException when the service cannot be read.
     */
    List<Object> getList();
}
