package com.telriren.framework.cache.api.cachekeys;

/**
 * implements a skeleton key and a full key reference.
 * used when loading a cache of objects into memory.
 *
 * @param <K> the key type - typically a enum, Long or String.
 */
public interface GroupLoadRequest<K>
{

	/**
	 * Supplies the starting key value for this request.
	 */
	public void initialize(K initValue);

	/**
	 * makes a specific key from the skeleton key by injecting the object value.
	 * verify that the object type is correct.
	 *
	 * @param o - value type. could be anything that implements Object.
	 * @return
	 */
	public K makeKey(Object o);

	/**
	 * Partial key covering the group; when isLoadAllRequest is true it covers the whole table.
	 */
	public K makeSkeletonKey();


	/**
	 * if true, then makeSkeletonKey is returning a key that
	 * results in a full load of the whole table.
	 * @return
	 */
	public boolean isLoadAllRequest();
}
