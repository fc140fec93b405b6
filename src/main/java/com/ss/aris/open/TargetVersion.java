/*
 * Source-retained marker for types and methods, recording the API version they are limited to. It
 * is discarded at compilation, so it cannot be read at runtime.
 */
package com.ss.aris.open;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TargetVersion {
    /**
     * @return
     * The API version this restricted to.
     */
    int value();
}
