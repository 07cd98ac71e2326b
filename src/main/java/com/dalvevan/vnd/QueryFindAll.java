package com.dalvevan.vnd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags query methods as find-all relationships for the given parent class.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface QueryFindAll {

    // Parent type whose find-all relationship the tagged method provides.
    Class parentClass();

}
