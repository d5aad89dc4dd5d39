package com.telriren.framework.cache.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * if Cache Interceptor is present, this annotation tells the interceptor to
 * intercept calls to method and if possible retrieve the results from the cache
 * rather than invocation the method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface  Cacheable
{
	  /**
	     * types of cloning readily available in the JVM.
	     */
    enum CloneBehavior
    {none, shallow, deep}

    /** the cache name. */
    public String name();

    /**
     * the name of the cacheKey to use if using load groups
     */
    public String useGroupLoad() default "";

    /**
     * integer references to the parameters used for the group load
     */
    public int[] groupLoadParameters() default {};

    /**
     * name of the cacheKey used to return a key for loading the group. groupLoadIsFullLoad
     * determines whether or not the group cache load is a full load of the entire
     * table of a partial load of the cache values that match the provided skeleton key.
     */
    public String groupLoadName() default "";

    /**
     * Defaults to false, so a group load is partial unless this is set. It is the annotation-side
     * counterpart of GroupLoadRequest.isLoadAllRequest, which reports the same full-or-partial
     * choice from the key.
     */
    public boolean groupLoadIsFullLoad() default false;


    /**
     * type of cloning to be used to return the result.
     * none means pass the reference in the cache.
     */
    public CloneBehavior cloneType() default CloneBehavior.shallow;


}
