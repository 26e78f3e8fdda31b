package com.selsadex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the JSON array that holds a class's isArrayListItem fields. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XtrJsonArrayExpose {
    boolean hasjsonArray() default false;

    String jsonArrayName() default "";
}
