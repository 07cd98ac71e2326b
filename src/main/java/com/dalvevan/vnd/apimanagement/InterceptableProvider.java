/*
 * Supplies beans whose interceptable methods ApiManager makes the final handler of each chain.
 */
package com.dalvevan.vnd.apimanagement;

import java.util.List;

public abstract interface InterceptableProvider {
    public abstract List<Object> getInterceptableBeans();
}
