/*
 * Adds a leading String token to each of the ten ReconciliationApiLocal methods and declares
 * NrmAuthenticationException on every one. Each method also declares VndPersistenceException
 * wherever the local method does. As a result, getDiscoveredUnCorrelatedDevices and both
 * uncorrelate overloads declare only the authentication exception.
 */
package com.dalvevan.api.mirror;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;

import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the reconciliation API: each method takes the session token first
 * and forwards to ReconciliationApiLocal.
 */
@Remote
public interface SecuredReconciliationApiRemote {

    String reconcile(String token, Key key) throws NrmAuthenticationException, VndPersistenceException;

    String reconcile(String token, List<Key> keys, boolean ignoreError)
            throws NrmAuthenticationException, VndPersistenceException;

    List<Key> getDiscoveredCorrelatedDeviceKeys(String token, String runId,
            boolean fetchOnlyNodesWithDifference) throws NrmAuthenticationException, VndPersistenceException;

    List<Key> getDiscoveredCorrelatedNodeKeys(String token, String runId, boolean fetchOnlyNodesWithDifference)
            throws NrmAuthenticationException, VndPersistenceException;

    String getLatestRunId(String token, String jobId)
            throws NrmAuthenticationException, VndPersistenceException;

    List<MirrorDevice> getDiscoveredUnCorrelatedDevices(String token, MirrorDeviceQuery query)
            throws NrmAuthenticationException;

    void correlate(String token, Key deviceOrNodeKey, String mirrorDeviceNaturalKey)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Batch form of the three-argument correlate; ignoreError is a primitive boolean and so has to
     * be given explicitly.
     */
    void correlate(String token, Map<Key, String> correlationMap, boolean ignoreError)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * uncorrelate(token, null) is ambiguous between the String and Key overloads and does not
     * compile without a cast.
     */
    void uncorrelate(String token, String ncmKey) throws NrmAuthenticationException;

    void uncorrelate(String token, Key key) throws NrmAuthenticationException;
}
