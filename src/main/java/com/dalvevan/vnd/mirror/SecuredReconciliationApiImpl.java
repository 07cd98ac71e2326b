/*
 * Makes the reconciliation operations available to remote callers who pass an auth token as the
 * first argument. Each method drops the token and forwards the remaining arguments unchanged to
 * the local reconciliation bean, returning or throwing whatever that bean does. The token
 * parameters carry @NrmAuthToken and are never read in the method bodies; the class is wrapped by
 * SecuredApiInterceptor.
 */
package com.dalvevan.vnd.mirror;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.mirror.ReconciliationApiLocal;
import com.dalvevan.api.mirror.SecuredReconciliationApiRemote;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredReconciliationApiImpl", mappedName = "com.dalvevan.api.mirror.SecuredReconciliationApiRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredReconciliationApiImpl implements SecuredApi,
        SecuredReconciliationApiRemote {
    
    // Injected local view of the reconciliation bean; every method here forwards to it and holds
    // no state of its own.
    @EJB
    private ReconciliationApiLocal delegateForSecuredReconciliationApiRemote;
    
    // NrmAuthenticationException is declared, but this body cannot throw it; only the delegate's
    // VndPersistenceException can escape from here.
    public String reconcile(@NrmAuthToken String token, Key key)
            throws NrmAuthenticationException, VndPersistenceException {
        
        return delegateForSecuredReconciliationApiRemote.reconcile(key);
    }
    
    // ignoreError is forwarded unchanged, so the report format and the abort-on-first-conflict
    // behavior are the delegate's.
    public String reconcile(@NrmAuthToken String token, List<Key> keys, boolean ignoreError)
            throws NrmAuthenticationException, VndPersistenceException {
        
        return delegateForSecuredReconciliationApiRemote.reconcile(keys, ignoreError);
    }
    
    public List<Key> getDiscoveredCorrelatedDeviceKeys(@NrmAuthToken String token, String runId,
            boolean fetchOnlyNodesWithDifference)
            throws NrmAuthenticationException, VndPersistenceException {
        
        // A null runId is forwarded as-is, which leaves run_id out of the delegate's query
        // parameters.
        return delegateForSecuredReconciliationApiRemote.getDiscoveredCorrelatedDeviceKeys(runId, fetchOnlyNodesWithDifference);
    }
    
    public List<Key> getDiscoveredCorrelatedNodeKeys(@NrmAuthToken String token, String runId,
            boolean fetchOnlyNodesWithDifference)
            throws NrmAuthenticationException, VndPersistenceException {
        
        return delegateForSecuredReconciliationApiRemote.getDiscoveredCorrelatedNodeKeys(runId, fetchOnlyNodesWithDifference);
    }
    
    public String getLatestRunId(@NrmAuthToken String token, String jobId)
            throws NrmAuthenticationException, VndPersistenceException {
        
        // Returns null when the delegate finds no completed run for the job.
        return delegateForSecuredReconciliationApiRemote.getLatestRunId(jobId);
    }
    
    public List<MirrorDevice> getDiscoveredUnCorrelatedDevices(@NrmAuthToken String token,
            MirrorDeviceQuery query) throws NrmAuthenticationException {
        
        // This forwards without wrapping, matching the delegate, which declares no persistence
        // exception.
        return delegateForSecuredReconciliationApiRemote.getDiscoveredUnCorrelatedDevices(query);
    }
    
    public void correlate(@NrmAuthToken String token, Key deviceOrNodeKey,
            String mirrorDeviceNaturalKey) throws NrmAuthenticationException,
            VndPersistenceException {
        
        // Null arguments reach the delegate, which then returns without correlating anything.
        delegateForSecuredReconciliationApiRemote.correlate(deviceOrNodeKey, mirrorDeviceNaturalKey);
    }
    
    public void correlate(@NrmAuthToken String token, Map<Key, String> correlationMap, boolean ignoreError)
            throws NrmAuthenticationException, VndPersistenceException {
        
        // With ignoreError the delegate logs and skips failed entries. Without it, the first
        // failure ends the batch.
        delegateForSecuredReconciliationApiRemote.correlate(correlationMap, ignoreError);
    }
    
    public void uncorrelate(@NrmAuthToken String token, String ncmKey)
            throws NrmAuthenticationException {
        
        // Forwards the mirror-side key straight through with no hierarchy walk.
        delegateForSecuredReconciliationApiRemote.uncorrelate(ncmKey);
    }
    
    public void uncorrelate(@NrmAuthToken String token, Key key)
            throws NrmAuthenticationException {
        
        // The delegate loads the entity and uncorrelates it together with its children and tied
        // entities.
        delegateForSecuredReconciliationApiRemote.uncorrelate(key);
    }
}
