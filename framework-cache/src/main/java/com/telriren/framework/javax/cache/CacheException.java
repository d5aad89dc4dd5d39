package com.telriren.framework.javax.cache;

/**
 * Checked exception raised by caches, loaders and their configuration.
 */
public class CacheException extends Exception {

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
