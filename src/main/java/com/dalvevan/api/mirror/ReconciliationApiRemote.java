/*
 * Declares the EJB remote business interface of the reconciliation bean, method for method the
 * same as ReconciliationApiLocal. Arguments and results travel by value, so the bean receives
 * copies of the Key lists and correlation maps a client sends, and the client receives copies of
 * the lists it gets back.
 */
package com.dalvevan.api.mirror;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;

import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Remote view of the mirror reconciliation API bean: compares NCM mirror devices with the
 * modelled equipment and merges them.
 */
@Remote
public interface ReconciliationApiRemote {

    String reconcile(Key key) throws VndPersistenceException;

    String reconcile(List<Key> keys, boolean ignoreError) throws VndPersistenceException;

    List<Key> getDiscoveredCorrelatedDeviceKeys(String runId, boolean fetchOnlyNodesWithDifference)
            throws VndPersistenceException;

    List<Key> getDiscoveredCorrelatedNodeKeys(String runId, boolean fetchOnlyNodesWithDifference)
            throws VndPersistenceException;

    String getLatestRunId(String jobId) throws VndPersistenceException;

    List<MirrorDevice> getDiscoveredUnCorrelatedDevices(MirrorDeviceQuery query);

    void correlate(Key deviceOrNodeKey, String mirrorDeviceNaturalKey) throws VndPersistenceException;

    void correlate(Map<Key, String> correlationMap, boolean ignoreError) throws VndPersistenceException;

    /**
     * uncorrelate(null) is ambiguous between this overload and uncorrelate(Key) and needs a cast
     * to compile.
     */
    void uncorrelate(String ncmKey);

    void uncorrelate(Key key);
}
