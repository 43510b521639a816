package com.lanvavio.arch.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A reference to another persistent object, stored by id in the column named after the field.
 * A composition is saved together with its owner.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbThisToOne {
    boolean isMandatory() default false;

    /** Deleting the owner deletes the referenced object too. */
    boolean deleteChildren() default false;

    boolean isComposition() default false;
}
