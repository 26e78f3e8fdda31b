package com.selsadex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field sent to the server; isArrayListItem puts it in the class's XtrJsonArrayExpose array. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XtrJsonExpose {
    boolean jsonSerialize() default true;

    boolean isArrayListItem() default false;
}
