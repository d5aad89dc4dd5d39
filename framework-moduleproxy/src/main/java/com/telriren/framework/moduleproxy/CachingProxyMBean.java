package com.telriren.framework.moduleproxy;

import java.io.Serializable;

/**
 * Beware: Only methods that take no arguments or list of comma separated
 * arguments as a String are suitable for Mbean access
 * 
 * 
 */
public interface CachingProxyMBean extends Serializable {

	/**
	 * Get a comma separated list of cache names being managed by this proxy
	 * instance
	 * 
	 * @return
	 */
	String getCacheNames();

	/**
	 * Resolve the size of a cache managed by this proxy
	 * 
	 * @param cacheName
	 *            the name of the cache
	 * @return the size of the cache
	 */
	long getCacheSize(String cacheName);

	/**
	 * Clear the cache with the named passed in
	 * 
	 * @param cacheName
	 */
	void clearCache(String cacheName);

	/**
	 * Clear all the caches managed by this proxy
	 */
	void clearAllCaches();

	/**
	 * Resolve various statistics regarding the cache named passed in. (format
	 * unimportant so long as human readable)
	 * @param cacheName  the name of the cache
	 * @return the statistics
	 */
	String getCacheStatistics(String cacheName);

	/**
	 * Get the date and time when this cache was last cleared
	 * @param cacheName
	 */
	String getLastClearTimestamp(String cacheName);
	
	/**
	 * Get all the most recent clear timestamps for all the caches managed by this proxy
	 * @return
	 */
	String getAllLastClearTimestamps();
	
	/**
	 * Elapsed minutes since after being cleared
	 * @param cacheName
	 * @return
	 */
	long getElapsedMinutesSinceLastClear(String cacheName);

	/**
	 * Get maximum elapsed minutes since last clear among all caches
	 * @return
	 */
	long getMaximumElapsedMinutesSinceLastClearAmongAllCaches();
	
	/**
	 * Get minimum elapsed minutes since last clear among all caches
	 * @return
	 */
	long getMinimumElapsedMinutesSinceLastClearAmongAllCaches();
	
	/**
	 * Get the full cache contents in human redable format. Beware though, there may be a lot of data.
	 * Format is up to the implementation
	 * @param cacheName the name of the cache
	 * @return
	 */
	String getCacheContents(String cacheName);

	/**
	 * Get the cache contents from the start index to the end index in "chunks"
	 * @param cacheName
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	String getCacheContents(String cacheName, int startIndex, int endIndex);

	/**
	 * Get number of pending scheduled tasks for this cache
	 * @param cacheName
	 * @return
	 */
	String getCacheScheduledTasks(String cacheName);

	/**
	 * Get human readable description of the details of the eviction strategy
	 * implementation for the cache named
	 * 
	 * @param cacheName
	 * @return human readable description
	 */
	String getCacheEvictionStrategy(String cacheName);

	/**
	 * Public interface to this proxy which allows arbitrary methods to be
	 * invoked by reflection passing in a string as the method name and passing
	 * the arguments as a comma separated list. The return values should be
	 * returned in a human readable way (ie Call toString())
	 * 
	 * @param methodName
	 * @param commaSeparatedParameters
	 * @return
	 */
	String invokeProxyMethod(String methodName, String commaSeparatedParameters);

	/**
	 * Resolve some sort of description of the name of this proxy instance
	 * @return
	 */
	String getProxyName();
	
	boolean isLoggingOn();
	
	void turnLoggingOn();
	
	void turnLoggingOff();
	
	String describeLoggingOnStatus();
}
