package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import javax.ejb.Remote;

/**
 * Each method takes the token first. Callers must pass it even though the delegate never receives
 * it. The getter is spelled getTooltip and the setter setToolTip, and both spellings are part of
 * the remote contract.
 */
@Remote
public interface SecuredNetworkDesignServiceRemote {

    /**
     * Get the tooltip from an object.
     *
     * @param __token
     * @param objectKey
     * @return the tooltip
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public String getTooltip(String __token, Key objectKey) throws NrmAuthenticationException, Exception;

    /**
     * Set the tooltip to an object
     *
     * @param __token
     * @param objectKey
     * @param content
     * @return success
     * @throws NrmAuthenticationException
     * @throws Exception
     */
    public boolean setToolTip(String __token, Key objectKey, String content) throws NrmAuthenticationException, Exception;
}
