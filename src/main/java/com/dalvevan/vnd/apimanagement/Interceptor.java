/*
 * Binds one handler method to an interceptable method id of the form "Interface.method", with a
 * priority that places it within an InterceptorChain. The target interface must carry @Local. The
 * handler method is either given or found by name on the handler's class. invoke passes the chain
 * as an extra last argument, so the handler can call invokeNext to hand control on.
 */
package com.dalvevan.vnd.apimanagement;

import com.dalvevan.api.vnd.exception.ExceptionHelper;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.ejb.Local;

import org.apache.log4j.Logger;

public class Interceptor {
    private static final Logger log = Logger.getLogger(com.dalvevan.vnd.apimanagement.Interceptor.class);
    private Class targetInterface;
    private String methodName;
    private int priority;
    private Object handler;
    private Method handlerMethod;

    /**
     * Takes the handler method as given and does not check its parameters.
     */
    public Interceptor(Class targetInterface, String methodName, Object handler, Method handlerMethod, int priority) {
        if (targetInterface.getAnnotation(Local.class) == null) {
            RuntimeException ex = new RuntimeException(targetInterface.getCanonicalName() + " is not a Local interface");
            log.error("Cannot create Interceptor, invalid target interface", ex);
            throw ex;
        }
        this.targetInterface = targetInterface;
        this.methodName = methodName;
        this.priority = priority;
        this.handler = handler;
        this.handlerMethod = handlerMethod;
    }

    public Interceptor(Class targetInterface, String methodName, Object handler, int priority) {
        if (targetInterface.getAnnotation(Local.class) == null) {
            RuntimeException ex = new RuntimeException(targetInterface.getCanonicalName() + " is not a Local interface");
            log.error("Cannot create Interceptor, invalid target interface", ex);
            throw ex;
        }
        Method meth = null;
        // When several public methods share the name and end in a chain-compatible parameter, the
        // last one getMethods returns is kept. getMethods gives no fixed order.
        for (Method m : handler.getClass().getMethods()) {
            if (m.getName().equals(methodName)) {
                Class[] params = m.getParameterTypes();
                if ((params.length > 0) && (params[(params.length - 1)].isAssignableFrom(InterceptorChain.class))) {
                    meth = m;
                }
            }
        }
        if (meth == null) {
            RuntimeException ex = new RuntimeException("no interceptable method named '" + methodName + "' on " + handler.getClass().getCanonicalName() + " -- last parameter must be an InterceptorChain.");
            log.error("Cannot create Interceptor, invalid method name.", ex);
            throw ex;
        }
        this.targetInterface = targetInterface;
        this.methodName = methodName;
        this.priority = priority;
        this.handler = handler;
        this.handlerMethod = meth;
    }

    /**
     * Uses the default priority of 100. ApiManager's bean handlers use 9999, so interceptors made
     * here run before them.
     */
    public Interceptor(Class localInterface, String methodName, Object target) {
        this(localInterface, methodName, target, 100);
    }

    public String toString() {
        return "Interceptor[m=" + getMethodId() + ",h=" + this.handler + "]";
    }

    public Object invoke(Object[] args, InterceptorChain chain) {
        log.debug("invoke " + toString());
        // The caller's array is copied one slot longer so the chain can be the final argument
        // without altering the original. Two args become three, and the third is the chain.
        args = Arrays.copyOf(args, args.length + 1);
        args[(args.length - 1)] = chain;
        // A count mismatch is only logged. The call still goes ahead, and any error from it is
        // handled below.
        if (this.handlerMethod.getParameterTypes().length != args.length) {
            log.error("Interceptor " + this.handler + "." + this.handlerMethod.getName() + " has wrong number of arguments! called with " + args.length + " args, expects " + this.handlerMethod.getParameterTypes().length + " args.");
        }
        try {
            return this.handlerMethod.invoke(this.handler, args);
        } catch (Exception ex) {
            // Reflection wraps handler exceptions, so the cause from ExceptionHelper.getRootCause
            // is used instead. A RuntimeException is rethrown as is, and anything else is wrapped
            // in a new RuntimeException.
            Throwable cause = ExceptionHelper.getRootCause(ex);
            log.error("Exception in interceptor " + getMethodId() + ":" + cause);
            if ((cause instanceof RuntimeException)) {
                throw ((RuntimeException) cause);
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * This id is the key ApiManager uses to find the chain an interceptor belongs to.
     */
    public String getMethodId() {
        return this.targetInterface.getCanonicalName() + "." + this.methodName;
    }

    public int getPriority() {
        return this.priority;
    }

    public Object getHandler() {
        return this.handler;
    }

    public Method getHandlerMethod() {
        return this.handlerMethod;
    }

    public Class getTargetInterface() {
        return this.targetInterface;
    }

    public String getMethodName() {
        return this.methodName;
    }
}
