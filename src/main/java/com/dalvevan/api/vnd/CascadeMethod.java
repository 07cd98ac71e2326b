package com.dalvevan.api.vnd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names, on a relationship field, the facade method that handles the related entities when the owning entity is deleted, and the behaviour used when that method cannot be found.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CascadeMethod {

    /**
     * The name of the facade method, taking (DeletionPlanContext, related entity, deleted entity)
     * and returning a SpecialTriggerResult.
     */
    String method();

    /**
     * The behaviour used when the method is not found.
     */
    CascadeBehaviorEnum behavior() default CascadeBehaviorEnum.FAIL;
}
