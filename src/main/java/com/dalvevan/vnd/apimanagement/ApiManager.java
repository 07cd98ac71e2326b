/*
 * Keeps a static map, shared by all bean instances, from "Interface.method" ids to interceptor
 * chains, and hands out copies of those chains. The map is built on the first getInterceptorsFor
 * call, under a lock on the class. Each bean offered by an InterceptableProvider adds one chain
 * per interceptable method, holding that bean as its priority-9999 handler. Then each Interceptor
 * from an InterceptorProvider is added to the chain its method id names.
 */
package com.dalvevan.vnd.apimanagement;

import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ApiManager
        implements ApiManagerLocal {
    private static final Logger log = Logger.getLogger(com.dalvevan.vnd.apimanagement.ApiManager.class);
    @EJB
    private PluginRegistryLocal pluginRegistry;
    private static Map<String, InterceptorChain> chainMap = null;

    /**
     * A method counts as interceptable when its last parameter type is InterceptorChain or a
     * supertype of it, such as Object. Methods sharing a name share one key, so the last one put
     * replaces the earlier chain.
     */
    private void registerInterceptableBean(Object commandBean) {
        Class cls = getLocalInterfaceFor(commandBean);
        if (cls == null) {
            RuntimeException ex = new RuntimeException("no Local interface for class " + commandBean.getClass().getCanonicalName());
            log.error("registerInterceptableBean failed, invalid command bean.", ex);
            throw ex;
        }
        log.debug("registerInterceptableBean " + cls.getCanonicalName());
        String methodIdBase = cls.getCanonicalName() + ".";
        for (Method m : cls.getMethods()) {
            Class[] params = m.getParameterTypes();
            if ((params.length <= 0) || (!params[(params.length - 1)].isAssignableFrom(InterceptorChain.class))) {
                continue;
            }
            log.debug("    found " + methodIdBase + m.getName());
            Interceptor itor = new Interceptor(cls, m.getName(), commandBean, 9999);
            InterceptorChain chain = new InterceptorChain();
            chain.add(itor);
            chainMap.put(methodIdBase + m.getName(), chain);
        }
    }

    private void registerAllInterceptableBeans() {
        for (InterceptableProvider prov : this.pluginRegistry.getImplementationsFor(null, InterceptableProvider.class)) {
            for (Object bean : prov.getInterceptableBeans()) {
                registerInterceptableBean(bean);
            }
        }
    }

    /**
     * This relies on the bean chains already being in the map. An interceptor whose method id has
     * no chain throws, which aborts the whole initialisation.
     */
    private void registerInterceptor(Interceptor itor) {
        log.debug("registerInterceptor " + itor);
        InterceptorChain chain = chainMap.get(itor.getMethodId());
        if (chain == null) {
            RuntimeException ex = new RuntimeException("no interceptable method named '" + itor.getMethodName() + "' on " + itor.getTargetInterface().getCanonicalName() + " -- last parameter must be an InterceptorChain.");
            log.error("registerInterceptor failed, invalid target interface or method name.", ex);
            throw ex;
        }
        chain.add(itor);
    }

    private void registerAllInterceptors() {
        for (InterceptorProvider prov : this.pluginRegistry.getImplementationsFor(null, InterceptorProvider.class)) {
            for (Interceptor itor : prov.getInterceptors()) {
                registerInterceptor(itor);
            }
        }
    }

    public InterceptorChain getInterceptorsFor(Object commandBean, String methodName) {
        synchronized (ApiManager.class) {
            // If any registration throws, the map is reset to null. The partly built table is
            // discarded and the next call starts over.
            if (chainMap == null) {
                log.debug("initializing interceptor chain map");
                chainMap = new HashMap();
                try {
                    registerAllInterceptableBeans();
                    registerAllInterceptors();
                } catch (RuntimeException e) {
                    chainMap = null;
                    throw e;
                }
            }
        }
        Class cls = getLocalInterfaceFor(commandBean);
        if (cls == null) {
            RuntimeException ex = new RuntimeException("no Local interface for class " + commandBean.getClass().getCanonicalName());
            log.error("getInterceptorsFor failed, invalid command bean.", ex);
            throw ex;
        }
        log.debug("getInterceptorsFor " + cls.getCanonicalName() + "." + methodName);
        InterceptorChain chain = chainMap.get(cls.getCanonicalName() + "." + methodName);
        if (chain == null) {
            RuntimeException ex = new RuntimeException("no interceptable method named '" + methodName + "' on " + cls.getCanonicalName() + " -- last parameter must be an InterceptorChain.");
            log.error("getInterceptorsFor failed, invalid method name.", ex);
            throw ex;
        }
        // A copy is returned because invokeNext removes interceptors as it runs. Handing out the
        // stored chain would empty it for later callers.
        return chain.clone();
    }

    /**
     * Runs a fresh copy, starting with the lowest-priority interceptor, and returns whatever that
     * first handler returns.
     */
    public Object invokeInterceptorsFor(Object commandBean, String methodName, Object... args) {
        return getInterceptorsFor(commandBean, methodName).invokeNext(args);
    }

    public static Class getLocalInterfaceFor(Object bean) {
        for (Class intf : bean.getClass().getInterfaces()) {
            if (intf.getAnnotation(Local.class) != null) {
                return intf;
            }
        }
        return null;
    }
}
