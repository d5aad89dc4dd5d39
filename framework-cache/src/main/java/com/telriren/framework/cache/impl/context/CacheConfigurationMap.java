/*
 * Holds one cache's settings as a map keyed by the string constants below, filled by initialize
 * from a generated configuration object and read back through typed getters. initialize stores the
 * name, resolves the cache class, converts the time-to-live to milliseconds, copies the limits and
 * flags, and flattens each property list into a map of names to values. It then creates the
 * statistician, loader, evicter, listeners and scheduled tasks by reflection. All of them except
 * the tasks get this map through initialize(this) while it is still being filled, so during that
 * call they can read only keys already put. Getters cast the stored value and return 0, false or
 * null when its key is absent.
 */
package com.telriren.framework.cache.impl.context;

import com.telriren.framework.cache.api.CacheLoader;
import com.telriren.framework.cache.api.CacheStatistics;
import com.telriren.framework.cache.api.EvictionStrategy;
import com.telriren.framework.cache.api.ScheduledCacheTask;
import com.telriren.framework.cache.impl.configuration.generated.CacheConfiguration;
import com.telriren.framework.cache.impl.configuration.generated.Property;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.javax.cache.CacheListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Values are of mixed types (String, Long, Float, Boolean, Class, maps, lists), so each getter's
 * cast must match what initialize puts under that key.
 */
public class CacheConfigurationMap extends HashMap<Object, Object>
{
  public static final String CACHE_CLASS_KEY = "cache.class";

  /**
   * Holds the configured class name as a String, the same name whose resolved Class goes under
   * CACHE_CLASS_KEY.
   */
  public static final String CACHE_JAXB_KEY = "cache.jaxbConfiguration";

  public static final String CACHE_LOADER_KEY = "cache.cacheLoader";

  public static final String CACHE_USE_LOAD_GROUP_ON_GET = "cache.cacheLoader.useLoadGroupOnGet";

  public static final String CACHE_TRACK_GROUP_LOAD_KEYS = "cache.cacheLoader.trackGroupLoadKeys";

  public static final String CACHE_LOADER_PROPERTY_KEY = "cache.cacheLoaderProperties";

  public static final String CACHE_LISTENER_KEY = "cache.cacheListeners";

  public static final String CACHE_LISTENER_PROPERTY_KEY = "cache.cacheListenerProperties";

  /**
   * Holds an ArrayList of task instances; CACHE_SCHEDULED_TASK_PROPERTY_KEY holds a map from each
   * of those instances to its own properties.
   */
  public static final String CACHE_SCHEDULED_TASK_KEY = "cache.cacheScheduledTasks";

  public static final String CACHE_SCHEDULED_TASK_PROPERTY_KEY = "cache.cacheScheduledTaskProperties";

  public static final String CACHE_EVICTER_KEY = "cache.cacheEvicter";

  /**
   * Stored as returned by the configuration's evicter element and read only through get(), since
   * no typed getter covers this key or CACHE_EVICTER_POLLING.
   */
  public static final String CACHE_EVICTER_INTERVAL = "cache.cacheEvicter.interval";

  public static final String CACHE_EVICTER_POLLING = "cache.cacheEvicter.polling";

  public static final String CACHE_CACHE_ENTRY_KEY = "cache.cacheEntryType";

  public static final String CACHE_EVICTER_PROPERTY_KEY = "cache.cacheEvicterProperties";

  public static final String CACHE_SIZE_PROPERTY_KEY = "cache.cacheSizeProperties";

  public static final String CACHE_STATISTICIAN_KEY = "cache.cacheStatistician";

  public static final String CACHE_STATISTICIAN_PROPERTY_KEY = "cache.cacheStatisticianProperties";

  public static final String CACHE_NAME_KEY = "cache.name";

  /**
   * The value is in milliseconds, although the configuration gives it in seconds.
   */
  public static final String CACHE_TTL_KEY = "cache.ttl";

  public static final String CACHE_MAXIMUM_SIZE_KEY = "cache.maximumSize";

  public static final String CACHE_MAXIMUM_LOAD_WAIT_KEY = "cache.maximumLoadWait";

  public static final String CACHE_MAXIMUM_CLEAR_WAIT_KEY = "cache.maximumClearWait";

  public static final String CACHE_INITIAL_CAPACITY_KEY = "cache.initialCapacity";

  public static final String CACHE_GROWTH_FACTOR_KEY = "cache.growthFactor";

  public static final String CACHE_STORE_PROPERTY_KEY = "cache.cacheStoreProperties";

  /**
   * Converts seconds to milliseconds for the time-to-live.
   */
  private static final long MILLISECONDS_FACTOR = 1000L;

  public CacheConfigurationMap()
  {
  }

  public CacheConfigurationMap(int initialCapacity)
  {
    super(initialCapacity);
  }

  public CacheConfigurationMap(int initialCapacity, float loadFactor)
  {
    super(initialCapacity, loadFactor);
  }

  public CacheConfigurationMap(Map<Object, Object> map)
  {
    super(map);
  }

  /**
   * The time-to-live, wait limits and the cache size, cache store, cache loader and cache evicter
   * elements are read without null checks, so they must be present whenever configuration is
   * non-null.
   */
  public void initialize(String name, CacheConfiguration configuration) throws CacheException
  {
    // Put before the null check, so with a null configuration only the name is set and every other
    // getter returns its default.
    put(CACHE_NAME_KEY, name);

    if (configuration != null)
    {

      put(CACHE_JAXB_KEY, configuration.getClassName());

      try
      {
        // If the class cannot be found, the CacheException leaves the map holding only the name
        // and the class name.
        put(CACHE_CLASS_KEY, Class.forName(configuration.getClassName()));
      }
      catch (ClassNotFoundException e)
      {
        getLogger().error(e.getMessage(), e);
        // Falls back to the exception's class name when its message is null; the builders below
        // use the same pattern.
        throw new CacheException("Exception loading cache class (" + configuration.getClassName() + "): " + ((e.getMessage() != null)? e.getMessage() : e.getClass().getName()), e);
      }

      // For example, 300 seconds is stored as 300 * 1000 = 300000 milliseconds.
      put(CACHE_TTL_KEY, new Long(configuration.getTimeToLiveInSeconds().longValue() * MILLISECONDS_FACTOR));

      put(CACHE_MAXIMUM_LOAD_WAIT_KEY, new Long(configuration.getMaximumLoadWaitInMilliseconds().longValue()));

      put(CACHE_MAXIMUM_CLEAR_WAIT_KEY, new Long(configuration.getMaximumClearWaitInMilliseconds().longValue()));

      put(CACHE_MAXIMUM_SIZE_KEY, new Long(configuration.getCacheSize().getMaximumSize().longValue()));

      put(CACHE_SIZE_PROPERTY_KEY, buildProperties(configuration.getCacheSize().getProperty()));

      // Read as an int and widened to Long, so getInitialCapacity's cast to Long matches.
      put(CACHE_INITIAL_CAPACITY_KEY, new Long(configuration.getCacheStore().getInitialCapacity().intValue()));

      put(CACHE_GROWTH_FACTOR_KEY, new Float(configuration.getCacheStore().getGrowthFactor().floatValue()));

      put(CACHE_STORE_PROPERTY_KEY, buildProperties(configuration.getCacheStore().getProperty()));

      put(CACHE_LOADER_PROPERTY_KEY, buildProperties(configuration.getCacheLoader().getProperty()));

      put(CACHE_USE_LOAD_GROUP_ON_GET, new Boolean(configuration.getCacheLoader().isUseLoadGroupOnGet().booleanValue()));

      put(CACHE_TRACK_GROUP_LOAD_KEYS, new Boolean(configuration.getCacheLoader().isTrackGroupLoadKeys().booleanValue()));

      // Stores the entry type's value() string, or null when the evicter element has no type.
      put(CACHE_CACHE_ENTRY_KEY, (configuration.getCacheEvicter().getCacheEntryType() != null)? configuration.getCacheEvicter().getCacheEntryType().value() : null);

      put(CACHE_EVICTER_INTERVAL, configuration.getCacheEvicter().getInterval());

      put(CACHE_EVICTER_POLLING, configuration.getCacheEvicter().getPolling());

      put(CACHE_EVICTER_PROPERTY_KEY, buildProperties(configuration.getCacheEvicter().getProperty()));

      // When there is no statistician element neither of its keys is put, so getStatistician and
      // getCacheStatisticianProperty return null.
      if (configuration.getCacheStatistician() != null)
      {
        put(CACHE_STATISTICIAN_PROPERTY_KEY, buildProperties(configuration.getCacheStatistician().getProperty()));
        // The properties go in first so the statistician's initialize can read them through
        // getCacheStatisticianProperty.
        put(CACHE_STATISTICIAN_KEY, buildCacheStatistician(configuration.getCacheStatistician().getClassName()));
      }

      // By now the loader properties and both group-load flags are in place, so the loader's
      // initialize can read them; the evicter below likewise follows its properties.
      put(CACHE_LOADER_KEY, buildCacheLoader(configuration.getCacheLoader().getClassName()));

      put(CACHE_EVICTER_KEY, buildCacheEvicter(configuration.getCacheEvicter().getClassName()));

      if (configuration.getCacheListener() != null && !configuration.getCacheListener().isEmpty())
      {
        ArrayList<CacheListener> listeners = new ArrayList<CacheListener>(configuration.getCacheListener().size());
        // The list is put before it is filled, so while listener i initializes it can find the
        // list, which then holds listeners 0 to i-1.
        put(CACHE_LISTENER_KEY, listeners);

        Map<CacheListener, Map<String, Object>> listenersProperties = new HashMap<CacheListener, Map<String, Object>>();
        // Each listener's entry is added to this map before its initialize, so the listener can
        // fetch its own properties with getCacheListenerProperties.
        put(CACHE_LISTENER_PROPERTY_KEY, listenersProperties);

        for (int i = 0; i < configuration.getCacheListener().size(); i++)
        {

          com.telriren.framework.cache.impl.configuration.generated.CacheListener cfgListener = configuration.getCacheListener().get(i);

          Map<String, Object> properties = buildListenerProperties(cfgListener.getProperty());
          // A null class name yields a null listener, which is still added to the list.
          CacheListener listener = buildCacheListener(cfgListener.getClassName(), properties, listenersProperties);

          listeners.add(listener);
        }
      }

      if (configuration.getScheduledCacheTask() != null && !configuration.getScheduledCacheTask().isEmpty())
      {
        ArrayList<ScheduledCacheTask> tasks = new ArrayList<ScheduledCacheTask>(configuration.getScheduledCacheTask().size());
        // Tasks follow the listener pattern, but no initialize is called on them here; a task
        // reads its properties later through getScheduledTaskProperties.
        put(CACHE_SCHEDULED_TASK_KEY, tasks);

        Map<ScheduledCacheTask, Map<String, Object>> tasksProperties = new HashMap<ScheduledCacheTask, Map<String, Object>>();
        put(CACHE_SCHEDULED_TASK_PROPERTY_KEY, tasksProperties);

        for (int i = 0; i < configuration.getScheduledCacheTask().size(); i++)
        {

          com.telriren.framework.cache.impl.configuration.generated.ScheduledCacheTask cfgTask = configuration.getScheduledCacheTask().get(i);

          Map<String, Object> properties = buildScheduledTasksProperties(cfgTask.getProperty());
          ScheduledCacheTask task = buildScheduledCacheTask(cfgTask.getClassName(), properties, tasksProperties);

          tasks.add(task);
        }
      }
    }
  }

  /**
   * A null class name returns null without error; any exception, including a ClassCastException or
   * one thrown by initialize, is logged and wrapped in a CacheException.
   */
  private CacheStatistics buildCacheStatistician(String className) throws CacheException
  {
    CacheStatistics statistician = null;
    try
    {
      if (className != null)
      {
        // newInstance needs an accessible no-argument constructor.
        statistician = (CacheStatistics) Class.forName(className).newInstance();
        statistician.initialize(this);
      }
      return statistician;
    }
    catch (Exception e)
    {
      getLogger().error(e.getMessage(), e);
      throw new CacheException("Exception creating cache statistician (" + className + "): " + ((e.getMessage() != null)? e.getMessage() : e.getClass().getName()), e);
    }
  }

  /**
   * Registers the properties before initialize; if initialize throws, the entry stays in
   * listenersProperties, but the exception stops initialize before the listener reaches the list.
   */
  private CacheListener buildCacheListener(String className, Map<String, Object> properties, Map<CacheListener, Map<String, Object>> listenersProperties) throws CacheException
  {
    com.telriren.framework.cache.api.CacheListener listener = null;
    try
    {
      if (className != null)
      {
        listener = (com.telriren.framework.cache.api.CacheListener) Class.forName(className).newInstance();
        // The map is a HashMap keyed by the listener object, so lookups depend on the listener's
        // equals and hashCode.
        listenersProperties.put(listener, properties);
        listener.initialize(this);
      }
      return listener;
    }
    catch (Exception e)
    {
      getLogger().error(e.getMessage(), e);
      throw new CacheException("Exception creating cache listener (" + className + "): " + ((e.getMessage() != null)? e.getMessage() : e.getClass().getName()), e);
    }
  }

  /**
   * Unlike the other builders, this one creates the instance and records its properties, but does
   * not initialize it.
   */
  private ScheduledCacheTask buildScheduledCacheTask(String className, Map<String, Object> properties, Map<ScheduledCacheTask, Map<String, Object>> tasksProperties) throws CacheException
  {
    ScheduledCacheTask task = null;
    try
    {
      if (className != null)
      {
        task = (ScheduledCacheTask) Class.forName(className).newInstance();
        tasksProperties.put(task, properties);
      }
      return task;
    }
    catch (Exception e)
    {
      getLogger().error(e.getMessage(), e);
      throw new CacheException("Exception creating scheduled cache task (" + className + "): " + ((e.getMessage() != null)? e.getMessage() : e.getClass().getName()), e);
    }
  }

  /**
   * Gets this map during evicter.initialize, after the evicter properties and entry type have been
   * put.
   */
  private EvictionStrategy buildCacheEvicter(String evicterClassName) throws CacheException
  {
    EvictionStrategy evicter = null;
    try
    {
      if (evicterClassName != null)
      {
        evicter = (EvictionStrategy) Class.forName(evicterClassName).newInstance();
        evicter.initialize(this);
      }
      return evicter;
    }
    catch (Exception e)
    {
      getLogger().error(e.getMessage(), e);
      throw new CacheException("Exception creating cache evicter (" + evicterClassName + "): " + ((e.getMessage() != null)? e.getMessage() : e.getClass().getName()), e);
    }
  }

  /**
   * A null class name leaves a null loader, so getLoader then returns null.
   */
  private CacheLoader buildCacheLoader(String loaderClassName) throws CacheException
  {
    CacheLoader loader = null;
    try
    {
      if (loaderClassName != null)
      {
        loader = (CacheLoader) Class.forName(loaderClassName).newInstance();
        loader.initialize(this);
      }
      return loader;
    }
    catch (Exception e)
    {
      getLogger().error(e.getMessage(), e);
      throw new CacheException("Exception creating cache loader (" + loaderClassName + "): " + ((e.getMessage() != null)? e.getMessage() : e.getClass().getName()), e);
    }
  }

  /**
   * Looks up the log on every call, keyed by the runtime class, so a subclass logs under its own
   * name.
   */
  private Log getLogger()
  {
    return LogFactory.getLog(getClass());
  }

  /**
   * Each element must be a Property; for a repeated name the last value wins, unlike the listener
   * and task variants.
   */
  private Map<String, String> buildProperties(List properties)
  {
    HashMap<String, String> result = new HashMap<String, String>(properties.size());
    for (Object propertyObject : properties)
    {
      Property property = (Property) propertyObject;
      result.put(property.getName(), property.getValue());
    }
    return result;
  }

  /**
   * Builds the listener properties; values of repeated property names are collected into a list.
   */
  private Map<String, Object> buildListenerProperties(List properties)
  {
    // For example, a=1, a=2, a=3 gives "a" -> ["1","2","3"], while a single a=1 gives "a" -> "1".
    HashMap<String, Object> result = new HashMap<String, Object>(properties.size());
    for (Object propertyObject : properties)
    {
      Property property = (Property) propertyObject;
      Object value = result.get(property.getName());
      // A property stored with a null value counts as absent here, so a later property of the same
      // name replaces it instead of starting a list.
      if (value != null)
      {
        List<String> values;
        if (value instanceof List)
        {
          values = (List<String>) value;
        }
        else
        {
          values = new ArrayList<String>(2);
          values.add((String) value);
          // The single String is swapped for a list on the second occurrence; later occurrences
          // take the instanceof branch and append to that list in place.
          result.put(property.getName(), values);
        }
        values.add(property.getValue());
      }
      else
      {
        result.put(property.getName(), property.getValue());
      }
    }
    return result;
  }

  /**
   * Builds the scheduled task properties; values of repeated property names are collected into a list.
   */
  private Map<String, Object> buildScheduledTasksProperties(List properties)
  {
    // Same grouping as buildListenerProperties, applied to a task's properties.
    HashMap<String, Object> result = new HashMap<String, Object>(properties.size());
    for (Object propertyObject : properties)
    {
      Property property = (Property) propertyObject;
      Object value = result.get(property.getName());
      if (value != null)
      {
        List<String> values;
        if (value instanceof List)
        {
          values = (List<String>) value;
        }
        else
        {
          values = new ArrayList<String>(2);
          values.add((String) value);
          result.put(property.getName(), values);
        }
        values.add(property.getValue());
      }
      else
      {
        result.put(property.getName(), property.getValue());
      }
    }
    return result;
  }

  public String getName()
  {
    return (String) get(CACHE_NAME_KEY);
  }

  /**
   * Returns milliseconds, or 0 when initialize ran with a null configuration.
   */
  public long getTimeToLive()
  {
    Long value = (Long) get(CACHE_TTL_KEY);
    return (value != null)? value.longValue() : 0L;
  }

  /**
   * Looks the name up in the flattened evicter properties; null when the name or the map is
   * absent.
   */
  public String getEvictionStrategyProperty(String name)
  {
    Map properties = (Map) get(CACHE_EVICTER_PROPERTY_KEY);
    return (properties != null)? (String) properties.get(name) : null;
  }

  public EvictionStrategy getEvicter()
  {
    return (EvictionStrategy) get(CACHE_EVICTER_KEY);
  }

  public String getCacheEntryType()
  {
    return (String) get(CACHE_CACHE_ENTRY_KEY);
  }

  public long getMaximumSize()
  {
    Long value = (Long) get(CACHE_MAXIMUM_SIZE_KEY);
    return (value != null)? value.longValue() : 0L;
  }

  public String getCacheSizeProperty(String name)
  {
    Map properties = (Map) get(CACHE_SIZE_PROPERTY_KEY);
    return (properties != null)? (String) properties.get(name) : null;
  }

  public String getCacheStatisticianProperty(String name)
  {
    Map properties = (Map) get(CACHE_STATISTICIAN_PROPERTY_KEY);
    return (properties != null)? (String) properties.get(name) : null;
  }

  public CacheStatistics getStatistician()
  {
    return (CacheStatistics) get(CACHE_STATISTICIAN_KEY);
  }

  /**
   * Returns null, not an empty list, when no listeners were configured.
   */
  public List<CacheListener> getListeners()
  {
    return (List<CacheListener>) get(CACHE_LISTENER_KEY);
  }

  public Map<String, Object> getCacheListenerProperties(CacheListener listener)
  {
    Map properties = (Map) get(CACHE_LISTENER_PROPERTY_KEY);
    // Returns the map stored for that listener instance, or null if the listener was not created
    // by initialize.
    return (properties != null)? (Map<String, Object>) properties.get(listener) : null;
  }

  public List<ScheduledCacheTask> getScheduledTasks()
  {
    return (List<ScheduledCacheTask>) get(CACHE_SCHEDULED_TASK_KEY);
  }

  public Map<String, Object> getScheduledTaskProperties(ScheduledCacheTask task)
  {
    Map properties = (Map) get(CACHE_SCHEDULED_TASK_PROPERTY_KEY);
    return (properties != null)? (Map<String, Object>) properties.get(task) : null;
  }

  public CacheLoader getLoader()
  {
    return (CacheLoader) get(CACHE_LOADER_KEY);
  }

  /**
   * Returns the map stored under the key itself, so changes to it are seen by every later reader.
   */
  public Map<String, String> getCacheLoaderProperties()
  {
    return (Map<String, String>) get(CACHE_LOADER_PROPERTY_KEY);
  }

  public String getCacheLoaderProperty(String name)
  {
    Map properties = (Map) get(CACHE_LOADER_PROPERTY_KEY);
    return (properties != null)? (String) properties.get(name) : null;
  }

  public long getMaximumLoadWait()
  {
    Long value = (Long) get(CACHE_MAXIMUM_LOAD_WAIT_KEY);
    return (value != null)? value.longValue() : 0L;
  }

  public long getMaximumClearWait()
  {
    Long value = (Long) get(CACHE_MAXIMUM_CLEAR_WAIT_KEY);
    return (value != null)? value.longValue() : 0L;
  }

  /**
   * Widened from the configured int; 0 when absent.
   */
  public long getInitialCapacity()
  {
    Long value = (Long) get(CACHE_INITIAL_CAPACITY_KEY);
    return (value != null)? value.longValue() : 0L;
  }

  /**
   * Returns 0 when absent, so callers must not use that default as a real growth factor.
   */
  public float getGrowthFactor()
  {
    Float value = (Float) get(CACHE_GROWTH_FACTOR_KEY);
    return (value != null)? value.floatValue() : 0f;
  }

  public String getCacheStoreProperty(String name)
  {
    Map properties = (Map) get(CACHE_STORE_PROPERTY_KEY);
    return (properties != null)? (String) properties.get(name) : null;
  }

  public Class getCacheClass()
  {
    return (Class) get(CACHE_CLASS_KEY);
  }

  /**
   * False when the flag was never set, as with a null configuration.
   */
  public boolean isUseGroupLoadOnGet()
  {
    Boolean value = (Boolean) get(CACHE_USE_LOAD_GROUP_ON_GET);
    return (value != null) && (value.booleanValue());
  }

  /**
   * Also false when absent.
   */
  public boolean isTrackGroupLoadKeys()
  {
    Boolean value = (Boolean) get(CACHE_TRACK_GROUP_LOAD_KEYS);
    return (value != null) && (value.booleanValue());
  }
}
