/*
 * Declares a field annotation kept at runtime, carrying an int id that defaults to -1 when
 * omitted.
 */
package com.ixrotro.reader.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindView {
    int id() default -1;
}
