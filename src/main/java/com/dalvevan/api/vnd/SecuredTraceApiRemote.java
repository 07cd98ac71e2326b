package com.dalvevan.api.vnd;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;

import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the path trace API for callers authenticated by a session token.
 */
@Remote
public interface SecuredTraceApiRemote {

    List<TraceApi.TracePath> trace(String token, Set<DetachedCloudElement> start, TraceApi.EndGoal end,
            TraceApi.TraceCriteria criteria, int maxSolutions, double maxCost) throws NrmAuthenticationException;
}
