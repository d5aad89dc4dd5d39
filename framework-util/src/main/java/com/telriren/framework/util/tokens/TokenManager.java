package com.telriren.framework.util.tokens;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * Provides locking functionality for use around critical sections of code, where only one thread at a time should be allowed to execute a specified 
 * segment of code.
 * </pre>
 */
public class TokenManager
{
    /**
     * The lock is held while its lock field is non-null. The lock and lockowner fields change only
     * while synchronized on this object.
     */
    private final ProcessingLock _processingLock; // used for synchronizing
    /**
     * Once set, it is never cleared. Every later acquire throws.
     */
    private boolean _shutdown;
    /**
     * The map iterates keys in ascending order, so releaseLock wakes lower numbers first and
     * NO_PRIORITY last. It is concurrent because releaseLock iterates it while a first wait at a
     * new level adds to it.
     */
    private Map<Integer, PriorityWait> _waitsPerPriorityLevel = new ConcurrentSkipListMap<>();

    public class ProcessingLock {
        Object lock;
        String lockowner;
    }

    public class PriorityWait {
        /**
         * Threads currently blocked on this object. releaseLock skips any level whose count is
         * zero.
         */
        AtomicInteger waiting = new AtomicInteger();
    }


    /**
     * A priority of zero or below is mapped here, which makes it the last level notified.
     */
    private static Integer NO_PRIORITY = Integer.MAX_VALUE;

    /**
     * Initializes a Token instance, with an internal flag that indicates the availability of use. This token lock is initially in the "available" state (i.e., not locked)
     */
    public TokenManager()
    {
        _waitsPerPriorityLevel.put(NO_PRIORITY, new PriorityWait());
        _processingLock = new ProcessingLock();
        _shutdown = false;
    }

    public boolean isShutdown() {
        return _shutdown;
    }


    public synchronized void shutdown() {
        _shutdown = true;
        // Wakes every waiter, so each sees the shutdown and throws.
        for (PriorityWait wait : _waitsPerPriorityLevel.values())
        {
            synchronized (wait)
            {
                wait.notifyAll();
            }
        }
    }

    private Log getLogger()
    {
        return LogFactory.getLog(this.getClass());
    }

    /**
     * Obtains the current lock (thus making sure only one thread has it). If the lock is currently being held, this method will wait (forever) until the
     * lock is released and has been obtained by this client.
     * <pre>
     * An exception is thrown when the lock has been shutdown by ANY ONE of the following:
     * 1.) we tried to get the lock but being told the lock has been shutdown
     * 2.) we were waiting for the lock but someone else shutdown the lock 
     * 3.) we obtained lock and we need to do something and found out we should give up the lock since it too has been shutdown.
     * </pre>
     * 
     * @return True if the lock was acquired, and false if it wasn't successfully acquired.
     * @throws InterruptedException
     *             Thrown when the waiting thread is interrupted for any reason. If thrown, the lock was NOT acquired.
     */
    public boolean acquireLock() throws InterruptedException, Exception
    {
        return acquireLock(NO_PRIORITY);
    }

    public boolean acquireLock(String pLockOwner) throws InterruptedException, Exception
    {
        return acquireLock(pLockOwner, NO_PRIORITY);
    }

    public boolean acquireLock(int priority) throws InterruptedException, Exception
    {
        return acquireLock("UNKNOWN", priority);
    }

    /**
     * Tries the lock and, if it is taken, blocks on the wait object for its priority level until
     * notified, then retries. There is no time limit. A shutdown seen at any point ends in an
     * exception, even after the lock was won.
     */
    public boolean acquireLock(String pLockOwner, int priority) throws InterruptedException, Exception
    {
        boolean acquired;
        do 
        {
            // We get the token now so we can synchronize around the wait.
            acquired = lock(pLockOwner);
            if(!acquired) {
                // e.g. 0 or -5 both become NO_PRIORITY.
                if (priority <=0)
                    priority=NO_PRIORITY;
                PriorityWait wait = getPriorityWait(priority);
                synchronized (wait) 
                {
                    try 
                    {
                        // The count is raised inside the monitor and the lock tried again after
                        // it, so a releaseLock either frees the lock before that try or, notifying
                        // under the same monitor, sees the count and wakes this thread.
                        wait.waiting.incrementAndGet();
                        acquired = lock(pLockOwner);
                        // A spurious or losing wake-up just loops back to lock().
                        if (!acquired)
                            wait.wait();
                    } 
                    catch (InterruptedException e)
                    {
                        getLogger().error(e.getMessage(), e);
                        throw e;
                    }
                    finally
                    {
                        wait.waiting.decrementAndGet();
                    }
                }
            }
        } while (!acquired && !_shutdown);
        if (_shutdown) 
            throw new Exception("Token has been shutdown!");
        return acquired;
    }

    /**
     * Obtains the current lock, and provides an upper-limit for how long this method will wait to get the lock.
     * 
     * @param maximumWaitMilliseconds
     *            The max milliseconds (upper limit) that this token should wait for the lock to be obtained.
     * @return True if the lock was acquired, and false if it wasn't successfully acquired.
     * @throws InterruptedException
     *             Thrown when the waiting thread is interrupted for any reason.
     */
    public boolean acquireLock(long maximumWaitMilliseconds) throws InterruptedException, Exception
    {
        return acquireLock(NO_PRIORITY, maximumWaitMilliseconds);
    }

    public boolean acquireLock(String pLockOwner, long maximumWaitMilliseconds) throws InterruptedException, Exception
    {
        return acquireLock(pLockOwner, NO_PRIORITY, maximumWaitMilliseconds);
    }

    public boolean acquireLock(int priority, long maximumWaitMilliseconds) throws InterruptedException, Exception
    {
        return acquireLock("UNKNOWN", priority, maximumWaitMilliseconds);
    }

    /**
     * Each wait lasts at most the time left until the deadline, which is checked after waking.
     * A value of 0 makes wait(0) block until notified, and a negative value makes wait throw
     * IllegalArgumentException.
     */
    public boolean acquireLock(String pLockOwner, int priority, long maximumWaitMilliseconds) throws InterruptedException, Exception
    {
        long end = System.currentTimeMillis() + maximumWaitMilliseconds;
        // A free lock is taken at once, whatever the timeout.
        boolean acquired = lock(pLockOwner);
        if (priority <=0)
            priority=NO_PRIORITY;
        do 
        {
            if (!acquired)
            {
                PriorityWait wait = getPriorityWait(priority);
                synchronized (wait)
                {
                    try 
                    {
                        wait.waiting.incrementAndGet();
                        acquired = lock(pLockOwner);
                        if (!acquired)
                            wait.wait(maximumWaitMilliseconds > 0 ? Math.max(1, end - System.currentTimeMillis()) : maximumWaitMilliseconds);
                    } 
                    catch (InterruptedException e)
                    {
                        getLogger().error(e.getMessage(), e);
                        throw e;
                    }
                    finally
                    {
                        wait.waiting.decrementAndGet();
                    }
                }
                if (!acquired)
                    acquired = lock(pLockOwner);
            }
        } while (!acquired && !_shutdown && System.currentTimeMillis() < end);

        if (_shutdown) 
            throw new Exception("Token has been shutdown!");
            
        return acquired;
    }

    /**
     * An unsynchronized lookup. Only creation is synchronized, so concurrent callers for a new
     * level share one object.
     */
    private PriorityWait getPriorityWait(Integer priority)
    {
        PriorityWait lock = _waitsPerPriorityLevel.get(priority);
        if (lock==null) {
            lock = createPriorityWait(priority);
        }
        return lock;
    }

    private synchronized PriorityWait createPriorityWait(Integer priority)
    {
        PriorityWait lock = _waitsPerPriorityLevel.get(priority);
        if (lock==null) {
            lock = new PriorityWait();
            _waitsPerPriorityLevel.put(priority, lock);
        }
        return lock;
    }

    /**
     * Attempts to lock (thus making sure only one thread has it). Never blocks. 
     * <pre>
     * An exception is thrown when we found out the lock has been shutdown 
     * When an exception is thrown, you should infer that the lock was also not granted. 
     * </pre>
     * @return true if the lock was granted and false if the lock is currently being held 
     */
    private boolean lock(String pLockOwner) throws Exception
    {
        if (_shutdown) 
            throw new Exception("Token has been shutdown!");
        boolean locked = false;
        synchronized (_processingLock) 
        {
            if (_processingLock.lock == null) 
            {
                _processingLock.lock=new Object();
                _processingLock.lockowner=pLockOwner;
                locked=true;
            }
        }
        return locked;
    }

    /**
     * Performs an immediate check to see if this token is currently being held by another entity.
     * 
     * @return Will be true if the lock for this token is currently being held by another entity, and false if it's not.
     */
    public boolean isLocked()
    {
        // A snapshot taken without synchronization, which may change right after it is read.
        return _processingLock.lock != null;
    }

    /**
     * Returns null when the lock is free. Otherwise it returns the owner name, which is "UNKNOWN"
     * for callers that gave none.
     */
    public String isLockedBy()
    {
        return _processingLock.lock != null ? _processingLock.lockowner : null;
    }

    /**
     * Releases the current lock (if we have it), so that other clients will be able to obtain it. This method also calls notifyAll() so that other
     * waiting-threads that called acquireLock() will have the opportunity to acquire the lock.
     */
    public void releaseLock()
    {
        synchronized (_processingLock)
        {
            _processingLock.lock=null;
            _processingLock.lockowner=null;
        }
        // we notify the waiting by priority, stop notifying when one is notified
        boolean notified = false;
        int retry = 0;
        // At most three passes. When no level has waiters, it simply returns after the third.
        while(!notified && retry++ < 3)
        {
            // iterate waits in order by priority            
            for (PriorityWait waiting : _waitsPerPriorityLevel.values()) 
            {
                if (waiting.waiting.get() > 0) 
                {
                    // notify the waiters with the current priority
                    synchronized (waiting)
                    {
                        // Taken after leaving _processingLock: acquireLock tries the lock while
                        // holding the level's monitor, the opposite order.
                        waiting.notifyAll();
                        notified = true;
                        break;
                    }
                }
            }
        }
    }
}
