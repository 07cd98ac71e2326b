/*
 * Intercepts EJB business calls and checks a session token before letting them run. For each call
 * it scans the method's parameter annotations. If any parameter carries an annotation, the call
 * counts as secured. The token is then read from a String argument marked @NrmAuthToken and
 * resolved to a user through the authenticator. That user is stored under "EJB_USER" in the
 * transaction synchronization registry and checked against the "SecuredApiAccess" action by the
 * security facade. The target method runs only after both checks pass, and the registry entry seen
 * before the call is put back on every exit.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.security.Action;
import com.dalvevan.security.NrmAuthenticatorLocal;
import com.dalvevan.security.SecurityFacadeLocal;
import com.dalvevan.security.Veto;
import com.dalvevan.security.Who;
import com.dalvevan.security.actions.GenericAction;

import java.lang.annotation.Annotation;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.log4j.Logger;

public class SecuredApiInterceptor {

	private static final Logger log = Logger
			.getLogger(SecuredApiInterceptor.class);

	@Resource
	private TransactionSynchronizationRegistry registry;

	@EJB
	private NrmAuthenticatorLocal nrmAuthenticatorLocal;

	@EJB
	private SecurityFacadeLocal securityFacadeLocal;

	@AroundInvoke
	public Object injectSecurity(InvocationContext ic) throws Exception {
		log.debug("injectSecurity - EJB method "
				+ ic.getMethod().getName() + " called");
		String token = null;
		boolean tokenPassed = false;
		Object previousUser = null;
		try {
			Annotation[][] parameterAnnotations = ic.getMethod().getParameterAnnotations();
			Object[] paramValues = ic.getParameters();
			// A parameter with any annotation at all marks the call as secured, even when that
			// annotation is not @NrmAuthToken; if two parameters carry the token annotation, the
			// later one wins.
			for (int i = 0; i < parameterAnnotations.length; i++) {
				// only the first annotation of each parameter is inspected
				if (parameterAnnotations[i].length > 0) {
					Annotation annotation = parameterAnnotations[i][0];
					tokenPassed = true;
					if (NrmAuthToken.class.equals(annotation.annotationType())) {
						// A null or non-String argument leaves token null, which then fails the
						// session check below.
						if(paramValues.length > i && paramValues[i] instanceof String) {
							token = (String) paramValues[i];
						}
					}
				}
			}
			if (tokenPassed) {
				// Read before being overwritten so that the finally block can put the earlier
				// value back.
				previousUser = registry.getResource("EJB_USER");
				log.debug("injectSecurity - EJB secured method "
						+ ic.getMethod().getName()
						+ " called with token");
				Who userDetails = null;
				if (null == token
						|| (userDetails = nrmAuthenticatorLocal
								.getUserDetailsForSession(token)) == null) {
					log.info("injectSecurity - EJB secured method "
							+ ic.getMethod().getName()
							+ " called with token that"
							+ " did not correspond to a valid session");
					throw new NrmAuthenticationException(
							"EJB secured method " + ic.getMethod().getName()
									+ " called with token that"
									+ " did not correspond to a valid session");
				}
				log.debug("injectSecurity - EJB secured method "
						+ ic.getMethod().getName()
						+ " called with token that"
						+ " corresponds to a valid user session for "
						+ userDetails.getName());
				// Stored before the permission check, so a vetoed call still holds this user in
				// the registry until the finally block restores the earlier value.
				registry.putResource("EJB_USER", userDetails);

				Veto veto = isSecuredApiActionAllowed(userDetails);
				if (!veto.isAllowed()) {
					log.info("injectSecurity - EJB secured method "
							+ ic.getMethod().getName() + " of class "
							+ ic.getTarget().getClass() + " called with token that"
							+ " corresponds to user - "
							+ userDetails.getName() + " and roles - "
							+ userDetails.getRoles()
							+ " does not have permission to access Secured API because "
							+ veto.getReason());
					throw new NrmAuthenticationException(
							"EJB secured method "
									+ ic.getMethod().getName() + " of class "
									+ ic.getTarget().getClass() + " called with token that"
									+ " corresponds to user - "
									+ userDetails.getName() + " and roles - "
									+ userDetails.getRoles()
									+ " does not have permission to access Secured API because "
									+ veto.getReason());
				}
			}
			return ic.proceed();
		} finally {
			// Runs on every exit path, including thrown exceptions, so the user entry seen before a
			// call that went through the token check is restored afterwards.
			if (tokenPassed) {
				registry.putResource("EJB_USER", previousUser);
			}
		}
	}

	/**
	 * Builds the same generic "SecuredApiAccess" action for every secured method and returns the
	 * facade's veto, whose reason ends up in the exception message.
	 */
	private Veto isSecuredApiActionAllowed(Who userDetails) {
		Action action = new GenericAction("SecuredApiAccess");

		return securityFacadeLocal.isAllowed(userDetails, action);
	}
}
