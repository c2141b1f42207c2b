/*
 * A runtime annotation that marks an Activity or Fragment class as a tracked page and gives it a
 * fixed id, a label or a label resource; empty strings and 0 mean the value is unset.
 */
package com.zentafen.m.tool.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageAnalytics {
    String id() default "";
    String label() default "";
    int labelRes() default 0;
}
