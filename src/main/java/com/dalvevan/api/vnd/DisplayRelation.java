package com.dalvevan.api.vnd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a relation shown in the property inspector, or an entity class as taking part
 * in such an ordered list of relations.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface DisplayRelation {

    /**
     * The relation's display name.
     */
    String value();

    /**
     * The relation's position among the entity's relations.
     */
    int order() default 0;
}
