package com.selsadex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Per-field switch for encryption of a secured model class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XtrFieldSecurity {
    boolean encrypt() default true;

    boolean decrypt() default true;
}
