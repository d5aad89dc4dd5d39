/*
 * Drives the location module through its caching proxy and the proxy's MBean. The static CALLS
 * list of TestLocationModule shows which calls reach the delegate. Modules are bound once for the
 * class, and before each test all caches and CALLS are cleared, so the loads each test names are
 * exact and in order. Answers given through the proxy are compared with those of a
 * TestLocationModule called directly. Copies checks clone behaviour and the passing on of
 * exceptions, and NightlyClear is a scheduled task that clears its cache.
 */
package com.telriren.framework.locationfindermodule.api;

import com.telriren.framework.cache.api.Cache;
import com.telriren.framework.cache.api.ScheduledCacheTask;
import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.moduleproxy.CachingProxyMBean;
import com.telriren.framework.moduleservice.ModuleLoaderService;
import com.telriren.framework.moduleservice.ModuleLookupService;
import com.telriren.framework.util.dates.DateTime;
import com.telriren.framework.util.dates.IntegerDateConversion;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.telriren.framework.locationfindermodule.api.TestLocationModule.CALLS;
import static org.junit.Assert.*;

/**
 * A CachingProxy over the deployer's LocationModuleAPI module, bound by ModuleLoaderService
 * from location/ModuleConfigurations.xml, its caches served by the group loaders of this module.
 */
public class CachingProxyLocationTest {

    /**
     * The proxy looked up by module name, shared by all tests.
     */
    private static LocationModuleAPI _api;
    /**
     * JMX client proxy for the caching proxy's MBean, used to clear caches and read their state.
     */
    private static CachingProxyMBean _mbean;

    /**
     * Cached copies of city codes by country, returned cloned, and an uncached city name.
     */
    @com.telriren.framework.cache.api.annotations.Cache({"copies"})
    public interface Copies {
        // Shallow cloning gives each caller a new map that holds the same lists.
        @Cacheable(name = "copies", cloneType = Cacheable.CloneBehavior.shallow)
        Map<String, ArrayList<String>> getShallowCityCodes();

        // Deep cloning copies the lists too.
        @Cacheable(name = "copies", cloneType = Cacheable.CloneBehavior.deep)
        Map<String, ArrayList<String>> getDeepCityCodes();

        // Not annotated Cacheable, so each call goes to the delegate and its exception passes
        // through.
        String getCityName(String cityCode) throws UnknownCityException;
    }

    public static class UnknownCityException extends Exception {
        public UnknownCityException(String cityCode) {
            super(cityCode);
        }
    }

    /**
     * The delegate module's management interface.
     */
    public interface CallsMXBean {
        List<String> getCalls();
    }

    /**
     * Clears its cache each day; named by the plain cache's configuration.
     */
    public static class NightlyClear implements ScheduledCacheTask<Object, Object> {
        private Cache<Object, Object> _cache;

        public void initialize(Cache<Object, Object> cache, CacheConfigurationMap properties) {
            _cache = cache;
        }

        public void shutdown() {
        }

        public DateTime nextScheduledExecution() {
            // Always one day after the current time: 86400000 ms is 24 × 60 × 60 × 1000.
            return IntegerDateConversion.toDateTime(new Date(System.currentTimeMillis() + 86400000L));
        }

        public String getTaskDescription() {
            return "clears the cache daily";
        }

        public void executeTask() {
            _cache.clear();
        }

        public void executeThenScheduleNextExecution() {
            // Runs the clear only; the next time comes from nextScheduledExecution, which is
            // computed from the current time on each call.
            executeTask();
        }
    }

    @BeforeClass
    public static void bind() throws Exception {
        // Binds the modules named in the configuration file; this must come before the lookups
        // below.
        ModuleLoaderService.getInstance().initialize("location/ModuleConfigurations.xml");
        _api = (LocationModuleAPI) ModuleLookupService.getInstance().lookupModule("LocationModule");
        // newMBeanProxy does not check that the MBean exists; its calls fail later if nothing is
        // registered under this name.
        _mbean = JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                                   new ObjectName("locationtest:service=LocationModule"), CachingProxyMBean.class);
    }

    @AfterClass
    public static void shutdown() {
        ModuleLoaderService.getInstance().shutdown();
    }

    @Before
    public void clear() {
        // Empties every cache before each test, so each first call loads and CALLS lists exactly
        // this test's loads.
        _mbean.clearAllCaches();
        CALLS.clear();
    }

    /**
     * The proxy answers as the delegate does (asked twice), and the delegate is called only for
     * the loads named.
     */
    private static void assertAnswersLoadingOnly(Function<LocationModuleAPI, List<Object>> questions, String... loads) {
        // The first pass through the proxy loads, and the second must give the same answers from
        // the caches.
        List<Object> cached = questions.apply(_api);
        assertEquals(cached, questions.apply(_api));
        // CALLS must equal the named loads in order; a repeated load, or any call the caches
        // should have answered, adds entries.
        assertEquals(Arrays.asList(loads), CALLS);
        // Called directly, and only after CALLS is checked, so whatever it records does not count.
        assertEquals(questions.apply(new TestLocationModule()), cached);
    }

    @Test
    public void citiesLoadOnceForTheGroup() {
        assertAnswersLoadingOnly(api -> Arrays.<Object>asList(
                api.getCity("BOS"), api.getCityByExactCityCodeOrAirportCode("JFK"), api.getCitiesByCountry("FR"),
                api.getCityCodesByCountry("US"), api.getCitiesStartingWith('P'), api.getCitiesByCategory(1),
                api.getCityCodesByCategory(2), api.getCities(), api.getCitiesMap()),
                // the categories of the cities come through the proxy, each category's cities from the delegate
                "getCitiesMap", "getCategories", "getCitiesByCategory", "getCitiesByCategory");
        // An airport code resolves to the city it serves, JFK to New York, from the cached group.
        assertEquals("New York", _api.getCityByExactCityCodeOrAirportCode("JFK").getName());
    }

    @Test
    public void countriesAndZonesLoadOnceForTheirGroups() {
        assertAnswersLoadingOnly(api -> Arrays.<Object>asList(
                api.getCountry("FR"), api.getCountriesByZone("Europe"), api.getCountryCodesByZone("Americas"),
                api.getCountryCodesByZone(2), api.getCountries(), api.getZone(2), api.getZone("Americas"), api.getZones()),
                // the zones of the countries come through the proxy
                "getCountries", "getZones");
        // Two countries in Europe, taken from the cached countries group.
        assertEquals(2, _api.getCountriesByZone("Europe").size());
    }

    @Test
    public void categoriesStateNamesMarketsAndAirportsLoadOnceForTheirGroups() {
        assertAnswersLoadingOnly(api -> Arrays.<Object>asList(
                api.getCategory(2), api.getCategory("culture"), api.getCategories(), api.getCategoriesMap(),
                api.getCategories("PAR"), api.getStateName("US", "MA"), api.getStateNames("US"), api.getStateNames(),
                api.getMarketData().toString(), api.getAirport("JFK"), api.getAirports()),
                "getCategories", "getCategoriesPerCity", "getStateNames", "getMarketData", "getAirports");
        assertEquals("Massachusetts", _api.getStateName("US", "MA"));
        assertEquals("Kennedy", _api.getAirport("JFK").getName());
    }

    @Test
    public void uncachedMethodGoesToTheDelegate() throws Exception {
        // isDomestic is not cached: each call, whether given a city code or an airport code,
        // reaches the delegate.
        assertTrue(_api.isDomestic("BOS"));
        assertTrue(_api.isDomestic("JFK"));
        assertEquals(Arrays.asList("isDomestic", "isDomestic"), CALLS);
        // the delegate's declared exception reaches the caller as it is
        Copies copies = (Copies) ModuleLookupService.getInstance().lookupModule("Copies");
        // assertThrows returns the exception, whose message is the city code given to
        // UnknownCityException.
        assertEquals("XXX", assertThrows(UnknownCityException.class, () -> copies.getCityName("XXX")).getMessage());
    }

    @Test
    public void clearCacheLoadsAgain() {
        _api.getZone(1);
        _api.getCity("PAR");
        // Clears only zones. The zone is loaded again with getZones, while the city still comes
        // from its cache, so no cities call follows.
        _mbean.clearCache("zones");
        assertEquals("Americas", _api.getZone(1).getZoneName());
        assertEquals("Paris", _api.getCity("PAR").getName());
        assertEquals(Arrays.asList("getZones", "getCitiesMap", "getCategories", "getCitiesByCategory",
                                   "getCitiesByCategory", "getZones"), CALLS);
        // The clear sets a last clear time, and at most one minute has passed since it.
        assertNotEquals("", _mbean.getLastClearTimestamp("zones"));
        assertTrue(_mbean.getElapsedMinutesSinceLastClear("zones") <= 1);
    }

    @Test
    public void mbeanOperationsAnswerFromTheCaches() {
        _api.getZones();
        _api.getAirport("BOS");
        // Names are separated by a space and an optional newline; sorting removes whatever order
        // the MBean lists them in.
        String[] names = _mbean.getCacheNames().split(" \n?");
        Arrays.sort(names);
        assertEquals(Arrays.asList("airports", "categories", "cities", "countries", "markets", "statenames", "zones"),
                     Arrays.asList(names));
        // each zone by id and by name, and the list
        assertEquals(5, _mbean.getCacheSize("zones"));
        assertTrue(_mbean.getCacheContents("zones"), _mbean.getCacheContents("zones").contains("Zone{2/Europe/null}"));
        // The range 0 to 1 holds only the first key, so the end index is exclusive.
        String firstKey = _mbean.getCacheContents("zones", 0, 1);
        assertTrue(firstKey, firstKey.contains("Key #0") && !firstKey.contains("Key #1"));
        int misses = misses("airports");
        // BOS is held since the earlier call and counts as a hit; XXX is not found, so misses rise
        // by exactly one.
        _api.getAirport("BOS");
        _api.getAirport("XXX");
        assertEquals(misses + 1, misses("airports"));
        // The airports statistics report hits and object count as not kept.
        assertTrue(_mbean.getCacheStatistics("airports").endsWith("Hits:\tNot Kept.\n\tObject Count:\tNot Kept."));
        // NightlyClear's description is listed among the airports cache's scheduled tasks.
        assertTrue(_mbean.getCacheScheduledTasks("airports").endsWith("\n\t- clears the cache daily"));
        assertTrue(_mbean.getCacheEvictionStrategy("zones").contains("LRUEvictionStrategy"));
        assertEquals("LocationModuleDelegate", _mbean.getProxyName());
        try {
            // An unknown cache name throws a RuntimeException through the MBean.
            _mbean.getCacheSize("nocache");
            fail();
        } catch (RuntimeException expected) {
        }
        // invokeProxyMethod returns the result's toString and goes through the proxy, so
        // getCitiesMap, loaded once for the cities group, is not called again.
        assertEquals(_api.getCity("NYC").toString(), _mbean.invokeProxyMethod("getCity", "NYC"));
        assertEquals(1, Collections.frequency(CALLS, "getCitiesMap"));
        // logTimings of the configuration
        assertTrue(_mbean.isLoggingOn());
        // Logging can be turned off and on again through the MBean, and its description ends with
        // the current state.
        _mbean.turnLoggingOff();
        assertFalse(_mbean.isLoggingOn());
        assertTrue(_mbean.describeLoggingOnStatus().endsWith("off"));
        _mbean.turnLoggingOn();
        assertTrue(_mbean.isLoggingOn());
    }

    private static int misses(String cacheName) {
        // (?s) lets .* span lines, so the whole text is replaced by the digits after "Misses:" and
        // a tab. If that figure is missing, the text is left as it is and parseInt throws
        // NumberFormatException.
        return Integer.parseInt(_mbean.getCacheStatistics(cacheName).replaceAll("(?s).*Misses:\t(\\d+).*", "$1"));
    }

    @Test
    public void cloneBehaviours() throws Exception {
        Copies copies = (Copies) ModuleLookupService.getInstance().lookupModule("Copies");
        Map<String, ? extends List<String>> shallow = copies.getShallowCityCodes();
        Map<String, ? extends List<String>> deep = copies.getDeepCityCodes();
        assertEquals(Arrays.asList("LYS", "PAR"), deep.get("FR"));
        // Each shallow call returns an equal but new map whose lists are the same objects.
        assertEquals(shallow, copies.getShallowCityCodes());
        assertNotSame(shallow, copies.getShallowCityCodes());
        assertSame(shallow.get("FR"), copies.getShallowCityCodes().get("FR"));
        // Deep copies are equal, but their lists are new objects.
        assertEquals(deep, copies.getDeepCityCodes());
        assertNotSame(deep.get("FR"), copies.getDeepCityCodes().get("FR"));
        // Each method reached the delegate once; the later calls were answered with clones from
        // the cache.
        assertEquals(Arrays.asList("getShallowCityCodes", "getDeepCityCodes"), CALLS);
    }
}
