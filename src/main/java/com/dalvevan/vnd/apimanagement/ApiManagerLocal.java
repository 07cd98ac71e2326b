/*
 * Local EJB view for getting a fresh copy of a method's interceptor chain, or running it directly.
 */
package com.dalvevan.vnd.apimanagement;

import javax.ejb.Local;

@Local
public interface ApiManagerLocal {
    public abstract InterceptorChain getInterceptorsFor(Object commandBean, String methodName);

    public abstract Object invokeInterceptorsFor(Object commandBean, String methodName, Object... args);
}
