/*
 * Exercises the token lock: the factory's named locks with and without a timeout, direct
 * TokenManager locks with priorities, mutual exclusion under contention, shutdown, and interrupted
 * waiters. waiter starts a thread that queues on a lock the test already holds. That thread logs
 * its priority once it gets the lock, or the exception message if acquiring fails. waiter returns
 * only after that thread is parked, so successive calls queue waiters in call order.
 */
package com.telriren.framework.util.tokens;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** TokenManager and TokenManagerFactory locking. */
public class TokenManagerTest {

    private static Thread waiter(final TokenManager token, final int priority, final List<Object> log) throws Exception {
        Thread thread = new Thread() {
            public void run() {
                try {
                    token.acquireLock("p" + priority, priority);
                    log.add(priority);
                    token.releaseLock();
                } catch (Exception e) {
                    log.add(e.getMessage());
                }
            }
        };
        thread.start();
        // Polls every 5 ms until the new thread is in WAITING, that is, blocked inside
        // acquireLock, before the caller queues the next waiter.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        return thread;
    }

    @Test
    public void locksWaitsWithTimeoutAndReleases() throws Exception {
        TokenManagerFactory factory = TokenManagerFactory.getInstance();
        assertTrue(factory.acquireLock("job"));
        // A lock taken through the factory with no owner name reports "UNKNOWN" as its holder.
        assertEquals("UNKNOWN", factory.getTokenManager("job").isLockedBy());
        long start = System.currentTimeMillis();
        // A second acquire on the same name waits the full 100 ms and then returns false, while a
        // different name is a separate lock and succeeds at once.
        assertFalse(factory.acquireLock("job", 100));
        assertTrue(System.currentTimeMillis() - start >= 100);
        assertTrue(factory.acquireLock("other", 100));
        factory.releaseLock("job");
        assertFalse(factory.getTokenManager("job").isLocked());
        assertTrue(factory.acquireLock("job", 100));
        factory.releaseLock("job");
        factory.releaseLock("other");
    }

    @Test
    public void releaseWakesLowestPriorityNumberFirst() throws Exception {
        TokenManager token = new TokenManager();
        List<Object> order = Collections.synchronizedList(new ArrayList<Object>());
        token.acquireLock("main");
        // Waiters queue with priorities 0, 5 and 1. The expected wake order of 1, 5, 0 shows that
        // smaller positive numbers go first and that 0 ranks after all of them.
        Thread none = waiter(token, 0, order);
        Thread low = waiter(token, 5, order);
        Thread high = waiter(token, 1, order);
        token.releaseLock();
        for (Thread thread : new Thread[] { none, low, high }) {
            thread.join(5000);
        }
        assertEquals(java.util.Arrays.<Object>asList(1, 5, 0), order);
    }

    @Test(timeout = 20000)
    public void contendingThreadsEachFinishAndNeverOverlap() throws Exception {
        final TokenManager token = new TokenManager();
        // The counter is not synchronized, so only the lock keeps increments from being lost; 4
        // threads × 2000 rounds must give exactly 8000.
        final int[] sections = new int[1];
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final int priority = t;
            threads[t] = new Thread() {
                public void run() {
                    try {
                        for (int i = 0; i < 2000; i++) {
                            token.acquireLock("t" + priority, priority);
                            sections[0]++;
                            token.releaseLock();
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            // These are daemon threads, so one stuck on the lock after the 20 s timeout fails the
            // test does not keep the JVM alive.
            threads[t].setDaemon(true);
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(8000, sections[0]);
    }

    @Test
    public void shutdownRefusesLocksAndEndsWaits() throws Exception {
        TokenManager token = new TokenManager();
        List<Object> log = Collections.synchronizedList(new ArrayList<Object>());
        token.acquireLock("main");
        Thread waiting = waiter(token, 3, log);
        // Shutdown happens while the waiter is queued. After the release, the waiter's acquireLock
        // must throw with the shutdown message instead of getting the lock. Any later acquire,
        // even a timed one, must throw too.
        token.shutdown();
        token.releaseLock();
        waiting.join(5000);
        assertEquals(Collections.<Object>singletonList("Token has been shutdown!"), log);
        try {
            token.acquireLock(10L);
            fail();
        } catch (Exception expected) {
        }

        TokenManagerFactory factory = TokenManagerFactory.getInstance();
        // Shutting down a name that was never locked must still make the next acquire under that
        // name throw.
        factory.shutdownTokenManager("closed");
        try {
            factory.acquireLock("closed");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test(timeout = 10000)
    public void shutdownEndsWaitsWhileTheLockIsHeld() throws Exception {
        TokenManager token = new TokenManager();
        List<Object> log = Collections.synchronizedList(new ArrayList<Object>());
        token.acquireLock("main");
        Thread waiting = waiter(token, 3, log);
        // There is no releaseLock here, so shutdown alone must wake the queued waiter while "main"
        // still holds the lock.
        token.shutdown();
        waiting.join();
        assertEquals(Collections.<Object>singletonList("Token has been shutdown!"), log);
    }

    @Test(timeout = 10000)
    public void interruptedWaitersDoNotStarveOtherLevels() throws Exception {
        final TokenManager token = new TokenManager();
        List<Object> log = Collections.synchronizedList(new ArrayList<Object>());
        token.acquireLock("main");
        Thread interrupted = waiter(token, 1, log);
        // Two waiters leave the queue by interrupt: an untimed one at level 1 and a timed one at
        // level 2. If a release were still handed to either level, the level-3 waiter would never
        // run and the test would hit its timeout.
        interrupted.interrupt();
        interrupted.join();
        Thread timed = new Thread() {
            public void run() {
                try {
                    token.acquireLock("timed", 2, 60000L);
                } catch (Exception e) {
                }
            }
        };
        timed.start();
        // A timed acquire parks in TIMED_WAITING rather than WAITING, so waiter's poll cannot be
        // reused here.
        while (timed.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        timed.interrupt();
        timed.join();
        Thread next = waiter(token, 3, log);
        token.releaseLock();
        next.join();
        // Only the last entry is checked, because the interrupted level-1 waiter logged its
        // exception message earlier.
        assertEquals(3, log.get(log.size() - 1));
    }
}
