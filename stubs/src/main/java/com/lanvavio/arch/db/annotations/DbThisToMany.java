package com.lanvavio.arch.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A list of children that point at their owner through a foreign key; with a queryId the
 * children are those the named query finds for the owner.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbThisToMany {
    Class<?> referencedType();

    String queryId() default "";
}
