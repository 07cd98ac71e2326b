package com.dalvevan.api.vnd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a property shown and edited in the property inspector, and describes how.
 * Empty strings mean "derive it": the name from the bean property, the label from the name, the
 * category from the declaring class, the type from the property type, the input type from the
 * setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DisplayProperty {

    /** The property's display name. */
    String name() default "";

    /** The label shown for the property. */
    String label() default "";

    /** The category (group) the property is shown in. */
    String category() default "";

    /** The value type name; required for collection properties (their element type). */
    String type() default "";

    /** The hint shown for the property in rule parameters. */
    String hint() default "";

    /** Whether the property cannot be edited. */
    boolean readonly() default false;

    /** Whether the property is only shown among the advanced properties. */
    boolean advanced() default false;

    /**
     * Display values: for a boolean {true text, false text}, for an enum one text per constant.
     */
    String[] values() default {};

    /** {min} or {min, max}: how many values the property takes. */
    int[] count() default {1};

    /** Events ("beforeSet", "afterSet") whose facade handlers are called on a change. */
    String[] events() default {};

    /** The name of the custom validator that formats and parses the value. */
    String customValidator() default "";

    /** The class name of the editor used in the property inspector. */
    String editorClass() default "";

    /** The class name of the source of selectable values. */
    String selectSourceClass() default "";

    /** The input type (TEXT, TEXTAREA, SELECT, LINKABLENAMEDKEYLIST ...). */
    String inputType() default "";
}
