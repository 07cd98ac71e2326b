/*
 * Pairs a reflected Method with the object it runs on, so callers can later call the stored method
 * with only its arguments.
 */
package com.dalvevan.vnd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/** A <code>java.lang.reflect.Method</code> bound to a target object.
 *
 */
public class BoundMethod
{
    private Object target;
    private Method method;

    public BoundMethod(Object target, Method method)
    {
        this.target = target;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public Collection invoke(Object... args) throws IllegalAccessException,IllegalArgumentException,InvocationTargetException
    {
        // Exceptions thrown by the method arrive wrapped in InvocationTargetException. A
        // non-Collection result throws ClassCastException.
        return (Collection) method.invoke(target, args);
    }

    public String toString()
    {
        return String.format("BoundMethod(%s:%s)",method.getDeclaringClass().getSimpleName(),method.getName());
    }

}
