/*
 * Runtime annotation for holder classes that names a layout either by resource name or by id. The
 * defaults are an empty name and zero.
 */
package com.calneno.common.widget.recyclerview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holder注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HolderRes {
    String resName() default "";

    int value() default 0;
}
