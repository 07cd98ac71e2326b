package com.dalvevan.nrm.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a remote interface for which a secured variant is generated: a bean whose methods take a
 * leading session token and forward to the delegate bean's local interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SecuredEJB {

    /**
     * The local interface of the bean the secured methods forward to.
     */
    Class<?> delegateEJB();
}
