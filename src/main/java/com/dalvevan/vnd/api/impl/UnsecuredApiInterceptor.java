/*
 * Guards calls to beans that use it. When a call arrives through a business interface annotated
 * @Remote, it checks that the current user may perform the UnsecuredApiAccess action, and
 * otherwise throws NrmAuthenticationException. A passed check is recorded in the transaction's
 * synchronization registry, so further intercepted calls in the same transaction skip the check.
 * Only the invocation that set the marker clears it, in its finally block. Calls through
 * non-@Remote interfaces proceed with no check.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.security.Action;
import com.dalvevan.security.SecurityFacadeLocal;
import com.dalvevan.security.Veto;
import com.dalvevan.security.Who;
import com.dalvevan.security.actions.GenericAction;
import com.dalvevan.security.whos.SpringWho;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.log4j.Logger;

public class UnsecuredApiInterceptor {
    

    private static final Logger log = Logger.getLogger( UnsecuredApiInterceptor.class );

    /**
     * Key for the per-transaction marker; its presence, whatever its value, means the check has
     * already passed.
     */
    private static final String ACCESS_CHECKED_KEY = "ACCESS_CHECKED";

    @Resource
    private TransactionSynchronizationRegistry registry;

    @EJB
    private SecurityFacadeLocal securityFacadeLocal;

    @Resource
    private SessionContext context;

    /**
     * Reads the annotation from the interface the client invoked, so the same bean called through
     * its local interface is not checked.
     */
    private boolean isExposedUnsecuredApi(Class invokedBusinessInterface) {
        if (invokedBusinessInterface.getAnnotation(Remote.class) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registry resources are scoped to the current transaction; under JTA, getResource throws
     * IllegalStateException when no transaction is active.
     */
    private boolean isAccessAlreadyChecked() {
        Object accessChecked = registry.getResource( ACCESS_CHECKED_KEY );
        if ( accessChecked != null ) {
            return true;
        } else {
            return false;
        }
    }

    @AroundInvoke
    public Object injectSecurity(InvocationContext ic) throws Exception
    {
        // Lets the finally block tell the outermost checking call apart from nested calls, which
        // must leave the marker in place.
        boolean accessCheckedDuringThisCall = false;
        try
        {
            log.debug( "injectSecurity - Unsecured EJB method " + ic.getMethod().getName() + " called" );
            Class invokedBusinessInterface = context.getInvokedBusinessInterface();
            if (isExposedUnsecuredApi( invokedBusinessInterface ) && !isAccessAlreadyChecked() ) {
                Who userDetails = SpringWho.getCurrentUser( );
                log.debug( "injectSecurity - Unsecured EJB method " + ic.getMethod().getName()
                        + " called by user " + userDetails.getName() );
                // The decision is delegated to the security facade; the Veto carries both the
                // verdict and a reason used in the log and the exception.
                Veto veto = isUnsecuredApiActionAllowed( userDetails );
                if ( !veto.isAllowed() ) {
                    log.info( "Unsecured EJB method " + ic.getMethod().getName() + " of class " + ic.getTarget().getClass()
                        + " called by user " + userDetails.getName()
                        + " with roles " + userDetails.getRoles()
                        + " does not have permissions to run unsecured apis because "
                        + veto.getReason() );
                    throw new NrmAuthenticationException( "Unsecured EJB method " + ic.getMethod().getName() + " of class " + ic.getTarget().getClass()
                        + " called by user " + userDetails.getName() + " with roles " + userDetails.getRoles()
                        + " does not have permissions to run unsecured apis because "
                        + veto.getReason() );
                }
                // The marker is set only after the check passes and before proceed, so calls the
                // target makes within the same transaction are not checked again.
                registry.putResource( ACCESS_CHECKED_KEY, Boolean.TRUE );
                accessCheckedDuringThisCall = true;
            }
            return ic.proceed();
        } finally {
            if ( accessCheckedDuringThisCall ) {
                // Putting null removes the marker. A denied call never set it, so it has nothing
                // to clear here.
                registry.putResource( ACCESS_CHECKED_KEY, null );
            }
        }
    }

    /**
     * A new GenericAction is built on each call, with the fixed name UnsecuredApiAccess.
     */
    private Veto isUnsecuredApiActionAllowed( Who userDetails ) {
        com.dalvevan.security.Action action = new GenericAction("UnsecuredApiAccess");
        return securityFacadeLocal.isAllowed( userDetails, action );
    }

}
