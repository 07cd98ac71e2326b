package com.dalvevan.api.vnd;

import com.dalvevan.api.util.Pair;

/**
 * Supplied by a plugin: business rules that may veto changes to the network model.
 */
public interface VndBusinessLogicProvider {

    /**
     * Whether the entity may be deleted: (true, message) to allow, (false, reason) to refuse.
     */
    Pair<Boolean, String> checkDeleteAllowed(Object entity);
}
