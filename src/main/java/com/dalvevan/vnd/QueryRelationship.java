package com.dalvevan.vnd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to indicate that the function supports direct query of relationship entities
 * For example, findByPrinterModel could provide a "printers" relationship for a PrinterModel.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QueryRelationship {
    /**
     * Class that owns this relationship
     */
    Class parentClass();

    /**
     * Relationship name, such as "printers" in the example above; together with parentClass it
     * identifies the relationship.
     */
    String name();
}
