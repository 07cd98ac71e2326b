package com.dalvevan.api.vnd.cloudelement;

import com.dalvevan.api.vnd.dto.network.DetachedTie;

/**
 * The operations of the link tag API: making and reading link tags ("protocol:param1:param2") and
 * the ties they describe.
 */
public interface LinkTagFactoryApi {

    String makeTag(String protocol, Object... parameters);

    boolean isUserCreatable(String protocol);

    Object[] getParametersFromTag(String tag);

    String getProtocolFromTag(String tag);

    String[] getParameterNames(String protocol);

    Class<?>[] getParameterTypes(String protocol);

    /**
     * Creates a tie for the tag, and the tag's protocol if it does not exist yet. The tie is
     * returned as the caller's tie type (the Tie entity, locally).
     */
    <T extends DetachedTie> T createTie(String tag);

    boolean supportsVlan(String protocol);
}
