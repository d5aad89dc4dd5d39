package com.telriren.framework.cache.api.cachekeys;

/**
 * classes used as keys for caches need to implement this interface.
 * use this interface when the arguments for the methods and constructors
 * to call are located within the method signature.
 * if just the return type is a unique partition and therefore if a
 * group load is to happen, then use {@link GroupLoadRequest} instead.
 */
public interface AnnotatedCacheKey
{

	/**
	 * generates a group load request based off the Cacheable annotation.
	 * @return the group load request for this key.
	 */
	public GroupLoadRequest makeGroupLoadRequest();


}
