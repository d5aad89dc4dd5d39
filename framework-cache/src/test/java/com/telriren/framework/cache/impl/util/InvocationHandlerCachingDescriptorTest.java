/*
 * Checks how InvocationHandlerCachingDescriptor maps an annotated interface's methods to caches,
 * and how those caches load through a delegate invocation handler. Only caches named in the
 * configuration map are created, so "unconfigured" gets none. A single-key get on a cache with a
 * group load fills it through the group method. Group results are held under the request's
 * skeleton key, and removing that entry takes the group's keys with it.
 */
package com.telriren.framework.cache.impl.util;

import com.telriren.framework.cache.api.Cache;
import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.proxyloaders.InvocationCacheKeyImpl;
import com.telriren.framework.javax.cache.CacheLoader;
import com.telriren.framework.javax.cache.CacheManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class InvocationHandlerCachingDescriptorTest {

    @com.telriren.framework.cache.api.annotations.Cache({"items", "unconfigured"})
    public interface Items {
        // getItem is answered through the group load named "all", and its values are returned
        // without cloning.
        @Cacheable(name = "items", useGroupLoad = "all", cloneType = Cacheable.CloneBehavior.none)
        String getItem(String code);

        // getItems is the full group load. It has no cache of its own, only the group-load cache
        // it shares with getItem.
        @Cacheable(name = "items", groupLoadName = "all", groupLoadIsFullLoad = true)
        Map<String, String> getItems();

        @Cacheable(name = "unconfigured")
        String getOther(String code);
    }

    /** Answers as the delegate would; loads arrive with the loader as proxy. */
    static class Delegate implements InvocationHandler {
        final List<String> _calls = new ArrayList<String>();
        Map<String, String> _items = new LinkedHashMap<String, String>();

        public Object invoke(Object proxy, Method method, Object[] args) {
            // Loads reach the delegate with the cache's loader as the proxy.
            assertTrue(proxy instanceof CacheLoader);
            _calls.add(method.getName());
            // The group method returns the whole map; any other method answers "single" followed
            // by its first argument.
            return "getItems".equals(method.getName()) ? _items : "single " + args[0];
        }
    }

    private InvocationCacheKey key(Method method, Object... args) {
        InvocationCacheKey key = new InvocationCacheKeyImpl();
        key.initialize(method, args);
        return key;
    }

    @Test
    public void plainLoaderFillsTheCacheFromOneGroupLoad() throws Exception {
        Delegate delegate = new Delegate();
        delegate._items.put("a", "A");
        delegate._items.put("b", "B");
        InvocationHandlerCachingDescriptor descriptor = new InvocationHandlerCachingDescriptor(Items.class);
        // Only "items" has a configuration file, so it is the one cache created. It is registered
        // with the CacheManager under the descriptor's name and the cache name joined by a slash.
        descriptor.initialize("test/items", delegate, Collections.singletonMap("items", "test-items-cache.xml"));

        Method getItem = Items.class.getMethod("getItem", String.class);
        Method getItems = Items.class.getMethod("getItems");
        Cache cache = descriptor.getCacheForMethod(getItem);
        assertSame(cache, descriptor.getCacheForGroupLoadMethod(getItems));
        assertNull(descriptor.getCacheForMethod(getItems));
        assertNull(descriptor.getCacheForMethod(Items.class.getMethod("getOther", String.class)));
        assertEquals(1, descriptor.getCaches().size());
        assertEquals(InvocationCacheKeyImpl.class, descriptor.getKeyClass(cache));
        assertEquals(Cacheable.CloneBehavior.none, descriptor.getCloneBehavior(getItem));
        assertEquals("test/items/items", CacheManager.getInstance().getCacheName(cache));

        // The first get runs the group load, which fills both a and b, so b is found without
        // another call.
        assertEquals("A", cache.get(key(getItem, "a")));
        assertEquals("B", cache.get(key(getItem, "b")));
        assertEquals(Collections.singletonList("getItems"), delegate._calls);

        // the group call as CachingProxy makes it: a key without a method makes the request
        InvocationGroupLoadRequest request = (InvocationGroupLoadRequest) key(null).makeGroupLoadRequest();
        // The request is completed with the group method and no arguments; getGroup answers it
        // from the held group entry without calling the delegate.
        request.initialize(getItems, null);
        assertEquals(delegate._items, cache.getGroup(request));

        // a key the group lacks is loaded alone; the group, still held, is not loaded again
        assertEquals("single z", cache.get(key(getItem, "z")));
        // The delegate was called once for the group and once for z alone.
        assertEquals(java.util.Arrays.asList("getItems", "getItem"), delegate._calls);

        // a group whose entry leaves takes its keys with it, and is loaded again whole
        cache.remove(request.makeSkeletonKey());
        // Removing the group's skeleton key also removed a, so the next get runs the whole group
        // load again.
        assertNull(cache.peek(key(getItem, "a")));
        assertEquals("A", cache.get(key(getItem, "a")));
        assertEquals(java.util.Arrays.asList("getItems", "getItem", "getItems"), delegate._calls);
    }

    @Test
    public void emptyGroupResultIsHeldUnderTheGroupKey() throws Exception {
        Delegate delegate = new Delegate();
        InvocationHandlerCachingDescriptor descriptor = new InvocationHandlerCachingDescriptor(Items.class);
        descriptor.initialize("test/empty", delegate, Collections.singletonMap("items", "test-items-cache.xml"));
        Method getItems = Items.class.getMethod("getItems");
        Cache cache = descriptor.getCacheForGroupLoadMethod(getItems);

        InvocationGroupLoadRequest request = (InvocationGroupLoadRequest) key(null).makeGroupLoadRequest();
        request.initialize(getItems, null);
        // A group load that returns an empty map is still cached: the second request makes no
        // call, and the cache holds the one group entry.
        assertEquals(Collections.emptyMap(), cache.getGroup(request));
        assertEquals(Collections.emptyMap(), cache.getGroup(request));
        assertEquals(1, cache.size());
        assertEquals(Collections.singletonList("getItems"), delegate._calls);
    }
}
