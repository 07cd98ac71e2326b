/*
 * Marks a method with a required name that is kept at runtime for reflection.
 */
package com.dalvevan.vnd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Simulation {
    String name();
}
