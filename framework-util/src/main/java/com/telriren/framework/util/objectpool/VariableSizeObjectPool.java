package com.telriren.framework.util.objectpool;

import java.util.LinkedList;

/**
 * A generic variable size pool. Relies on the abstract method create for the
 * creation of objects. Objects stay in the pool until the pool is closed.
 * An example is SimpleDateFormat.
 * <p>
 * Important: never maintain state within the object of the pool, leave that in the context.
 */
public abstract class VariableSizeObjectPool {

    protected LinkedList _pool = new LinkedList();

    public abstract Object create();

    public void close() {
        
        synchronized(_pool) {

            _pool.clear();
        }
    }
    
    /**
     * Returns the oldest released object, or creates a new one. Creation runs outside the lock and
     * has no upper bound.
     */
    public Object get() {
    
        synchronized(_pool) {

            if (_pool.size() != 0) {
                return _pool.removeFirst();
            }
        }
            
        return create();
    }

    /**
     * Appended at the end, so objects are reused in release order.
     */
    public void release(Object o) {
        synchronized(_pool) {
            _pool.addLast(o);
        }
    }
}
