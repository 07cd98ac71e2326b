/*
 * Supplies Interceptors that ApiManager adds to existing chains by method id.
 */
package com.dalvevan.vnd.apimanagement;

import java.util.List;

public abstract interface InterceptorProvider {
    public abstract List<Interceptor> getInterceptors();
}
