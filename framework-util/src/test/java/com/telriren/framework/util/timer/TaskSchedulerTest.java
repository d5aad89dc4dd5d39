/*
 * Checks that the shared scheduler runs a one-shot task no earlier than its date, either on its
 * own thread named "Framework Task Scheduler" or, when asked, on some other thread. runAt
 * schedules a task that records the name of the thread it ran on, and blocks until that task has
 * run.
 */
package com.telriren.framework.util.timer;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** TaskScheduler runs a task once at its time, in the timer thread or in a thread of its own. */
public class TaskSchedulerTest {

    /**
     * Returns the running thread's name, or "early" if the task ran less than delay ms after
     * start; the assertion fails if the task has not run within five seconds.
     */
    private static String runAt(final long delay, boolean separateThread) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous task hand back its result, and the latch's
        // countDown before await makes that write visible to this thread.
        final String[] thread = new String[1];
        final long start = System.currentTimeMillis();
        TaskScheduler.getInstance().schedule(new TimerTask() {
            public void run() {
                thread[0] = System.currentTimeMillis() - start >= delay ? Thread.currentThread().getName() : "early";
                done.countDown();
            }
        }, new Date(start + delay), separateThread);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return thread[0];
    }

    @Test
    public void runsTaskAtItsTime() throws Exception {
        assertEquals("Framework Task Scheduler", runAt(100, false));
        String own = runAt(100, true);
        assertNotEquals("early", own);
        assertNotEquals("Framework Task Scheduler", own);
    }
}
