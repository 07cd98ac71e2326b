package com.dalvevan.api;

/**
 * Marks a secured API bean: every business method takes the caller's session token (see
 * {@link com.dalvevan.api.annotation.NrmAuthToken}) and is authenticated before it runs.
 */
public interface SecuredApi {
}
