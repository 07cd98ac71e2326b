/*
 * Puts the trace search behind a token-bearing remote interface. Its one method drops the
 * @NrmAuthToken argument and passes the start set, goal, criteria and limits unchanged to the
 * local trace bean. SecuredApiInterceptor runs around each call.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.vnd.SecuredTraceApiRemote;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.api.vnd.TraceApiLocal;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredTraceApi", mappedName = "com.dalvevan.api.vnd.SecuredTraceApiRemote")
@Interceptors({SecuredApiInterceptor.class})
public class SecuredTraceApiImpl implements SecuredApi, SecuredTraceApiRemote  {

	// Local view of the trace bean; calls go through this reference rather than the remote one.
	@EJB
	private TraceApiLocal delegateForSecuredTraceApiRemote;

	// maxSolutions and maxCost are forwarded untouched; no range check is made here.
	@Override
	public List<TraceApi.TracePath> trace(@NrmAuthToken String token, Set<DetachedCloudElement> start, TraceApi.EndGoal end, TraceApi.TraceCriteria criteria, int maxSolutions, double maxCost)
			throws NrmAuthenticationException {
			return delegateForSecuredTraceApiRemote.trace(start,end,criteria,maxSolutions,maxCost);		
	
	}

}
