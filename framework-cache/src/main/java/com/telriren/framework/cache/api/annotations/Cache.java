package com.telriren.framework.cache.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * marks the class as a cache.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache
{
    /** List separator */
    char SEPARATOR = ',' ;


	 /**
     * references to the caches
     */
    public String[] value() default {};
}
