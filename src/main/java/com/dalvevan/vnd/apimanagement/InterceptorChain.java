/*
 * Orders interceptors so that invokeNext pops the lowest priority first and the first one added
 * last. invokeNext returns null once the chain is empty.
 */
package com.dalvevan.vnd.apimanagement;

import java.util.ArrayList;
import java.util.List;

public class InterceptorChain {
    private List<Interceptor> interceptors = new ArrayList();

    /**
     * Index 0 never moves and the second entry is simply appended. Each later one goes right after
     * the nearest entry, scanning from the end, whose priority is not lower. With [9999, 100, 50],
     * adding 200 gives [9999, 200, 100, 50].
     */
    public void add(Interceptor itor) {
        if (this.interceptors.size() <= 1) {
            this.interceptors.add(itor);
            return;
        }
        int i = this.interceptors.size() - 1;
        for (; (i > 0) && (itor.getPriority() > this.interceptors.get(i).getPriority()); i--) {
        }
        this.interceptors.add(i + 1, itor);
    }

    public Object invokeNext(Object... args) {
        if ((this.interceptors == null) || (this.interceptors.isEmpty())) {
            return null;
        }
        Interceptor itor = this.interceptors.remove(this.interceptors.size() - 1);
        return itor.invoke(args, this);
    }

    protected InterceptorChain clone() {
        InterceptorChain chain = new InterceptorChain();
        chain.interceptors = new ArrayList(this.interceptors);
        return chain;
    }
}
