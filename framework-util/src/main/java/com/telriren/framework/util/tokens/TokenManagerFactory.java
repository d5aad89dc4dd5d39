/*
 * Keeps one TokenManager per string key in a process-wide singleton, so every caller that uses the
 * same key contends for the same lock. Lookups read the concurrent map without locking. New keys
 * go through a synchronized method that checks again, so two threads racing on a new key get the
 * same manager. The lock methods just look up the key and delegate, creating a manager for a key
 * not seen before.
 */
package com.telriren.framework.util.tokens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenManagerFactory 
{
    private static TokenManagerFactory _instance = new TokenManagerFactory();

    private Map<String, TokenManager> _tokenManagers = new ConcurrentHashMap<String, TokenManager>();


    public static TokenManagerFactory getInstance() {
    	return _instance;
    }

    private TokenManagerFactory()
    {
    }
    
    
    /**
     * Shuts down only the managers created so far; they stay in the map, so later lookups of their
     * keys return shut-down managers.
     */
    public void shutdown() {
        for (TokenManager tokenManager : _tokenManagers.values())
        {
            tokenManager.shutdown();
        }
    }
    

    public TokenManager getTokenManager(String key)
    {
        TokenManager manager = _tokenManagers.get(key);
        if (manager==null) {
            manager = createTokenManager(key);
        }
        return manager;
    }
    
    public void shutdownTokenManager(String key)
    {
        // getTokenManager creates a manager when the key is absent, so shutting down an unknown
        // key leaves a shut-down manager whose acquireLock throws.
        TokenManager manager = getTokenManager(key);
        if (manager!=null)
            manager.shutdown();
    }
    
    
    public boolean acquireLock(String key) throws InterruptedException, Exception
    {
        TokenManager manager = getTokenManager(key);
        return manager.acquireLock();
    }
    
    public boolean acquireLock(String key, long maximumWaitMilliseconds) throws InterruptedException, Exception
    {
        TokenManager manager = getTokenManager(key);
        return manager.acquireLock(maximumWaitMilliseconds);
    }
    
    public void releaseLock(String key)
    {
        TokenManager manager = getTokenManager(key);
        manager.releaseLock();
    }


    /**
     * The second lookup under the monitor keeps a manager that another thread created between the
     * unlocked get and this call.
     */
    private synchronized TokenManager createTokenManager(String key)
    {
        TokenManager manager = _tokenManagers.get(key);
        if (manager==null) {
            manager = new TokenManager();
            _tokenManagers.put(key,manager);
        }
        return manager;
    }

}
