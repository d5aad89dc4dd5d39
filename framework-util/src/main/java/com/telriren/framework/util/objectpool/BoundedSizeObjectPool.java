package com.telriren.framework.util.objectpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.LogFactory;

/**
 * A generic bounded size pool. It relies on the abstract method create for the
 * creation of objects, up to the maximum capacity. Objects stay in the pool
 * until the pool is closed.
 * 
 * Use unhandledRelease() instead of release() if you want to know if an item
 * was successfully placed in the pool; release() swallows any exception.
 * 
 * Call dropOne() when a pooled object has failed and is discarded, so that
 * a replacement can be created later.
 * 
 */
public abstract class BoundedSizeObjectPool {

    protected LinkedBlockingQueue _pool;
    protected int _numberCreated;
    protected int _maximumCapacity;

    public BoundedSizeObjectPool() {
        
        _pool = new LinkedBlockingQueue();
        // Unbounded queue, so creation is limited only by Integer.MAX_VALUE.
        _maximumCapacity = Integer.MAX_VALUE;
    }

    public BoundedSizeObjectPool(int maximumCapacity) {
        
        // The queue holds at most maximumCapacity objects; LinkedBlockingQueue rejects a capacity
        // of zero or less.
        _pool = new LinkedBlockingQueue(maximumCapacity);
        _maximumCapacity = maximumCapacity;
    }

    public int getSize() {
        
        return _pool.size();
    }

    public int getCreationCount() {
        
        return _numberCreated;
    }
    
    public abstract Object create();
        
    /**
     * Clears idle objects and resets the creation count to zero.
     */
    public void close() {
        
        synchronized(_pool) {
            _pool.clear();
            _numberCreated = 0;
        }
    }
    
    public void dropOne() {
        
        synchronized(_pool) {
            // Clamped at zero so extra drops cannot make the count negative.
            _numberCreated = Math.max(--_numberCreated, 0);
        }
    }
    
    /**
     * Waits with no time limit until an object is available.
     */
    public Object get() {
        
        return poll(-1, null);
    }

    public Object get(long timeout, TimeUnit timeUnit) {
        
        return poll(timeout, timeUnit);
    }
    
    protected Object poll(long timeout, TimeUnit timeUnit) {
        
        try {
            
            synchronized(_pool) {

                // Checked and created under the lock so two callers cannot both create past the
                // limit. The new object goes into the queue, so another thread may take it first.
                if (_pool.size() == 0 && _numberCreated < _maximumCapacity) {
                    _pool.put(create());
                    ++_numberCreated;
                }
            }
            
            // A timeout of zero or less waits forever; a positive timeout returns null when it
            // runs out.
            return timeout > 0 ? _pool.poll(timeout, timeUnit) : _pool.take();
            
        } catch (InterruptedException ex) {
            // An interrupt is logged and gives null, the same as a timeout.
            LogFactory.getLog(getClass()).error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Any failure is swallowed; use unhandledRelease to learn of it.
     */
    public void release(Object o) {
        
        try {
            unhandledRelease(o);
        } catch (Exception ex) {
        }
    }
    
    public void unhandledRelease(Object o) throws Exception {

        synchronized(_pool) {

            try {

                // add, unlike put, fails at once on a full queue instead of blocking while the
                // lock is held.
                _pool.add(o);

            } catch (Exception ex) {

                LogFactory.getLog(getClass()).error(ex.getMessage(), ex);
                
                // A failed add counts the object as gone, so a replacement can be created later.
                _numberCreated = Math.max(--_numberCreated, 0);
                
                throw ex;
            }
        }
    }
}
