/*
 * Tests BoundedSizeObjectPool, which makes objects through create() up to a fixed capacity, and
 * the variable-size pools, which hand back released objects or make new ones. The bounded tests
 * follow the creation count and pool size through get, timed get, release, dropOne, a failed
 * release and close. Each date-format pool is borrowed from once, used on one date and released,
 * and the outputs are joined for one comparison.
 */
package com.telriren.framework.util.objectpool;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.telriren.framework.util.objectpool.pools.ClassBasedObjectPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatCCYY_MM_DDPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatDDDPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatDDMMMPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatHHmmPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatJulianPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatPool;
import com.telriren.framework.util.objectpool.pools.SimpleDateFormatyyyyPool;

/** The object pools. */
public class ObjectPoolTest {

    @Test
    public void boundedPoolCreatesUpToCapacity() {
        BoundedSizeObjectPool pool = new BoundedSizeObjectPool(1) {
            public Object create() {
                return new Object();
            }
        };
        Object first = pool.get();
        // With capacity 1 and the only object out, a timed get waits 20 ms and returns null
        // instead of creating a second object.
        assertNull(pool.get(20, TimeUnit.MILLISECONDS));
        assertEquals(1, pool.getCreationCount());
        pool.release(first);
        // A released object is handed out again rather than a new one being made.
        assertSame(first, pool.get(20, TimeUnit.MILLISECONDS));
        // A dropped object may be replaced by a new one.
        pool.dropOne();
        Object second = pool.get();
        // After dropOne, get creates a new object, so first and second differ.
        assertNotSame(first, second);
        // A failed release counts the object as gone.
        try {
            pool.unhandledRelease(null);
            fail();
        } catch (Exception refused) {
            // The count was back at 1 after the new get; the refused release brings it to 0.
            assertEquals(0, pool.getCreationCount());
        }
        pool.release(second);
        pool.close();
        // After second is released and the pool is closed, no objects remain in it.
        assertEquals(0, pool.getSize());
    }

    @Test(timeout = 10000)
    public void releaseIntoFullPoolDoesNotBlock() {
        BoundedSizeObjectPool pool = new BoundedSizeObjectPool(2) {
            public Object create() {
                return new Object();
            }
        };
        Object kept = pool.get();
        pool.release(pool.get());
        pool.close();
        // After close, first and second are taken; releasing both fills capacity 2.
        Object first = pool.get();
        Object second = pool.get();
        pool.release(first);
        pool.release(second);
        // The pool is full again, so the object taken before close is turned away.
        pool.release(kept);
        // Releasing kept into the full pool neither blocks, which the timeout guards, nor raises
        // the size above 2.
        assertEquals(2, pool.getSize());
        // The next get returns one of the two pooled objects, not kept.
        assertNotSame(kept, pool.get());
    }

    @Test
    public void variablePoolsReuseReleasedObjects() {
        ClassBasedObjectPool pool = new ClassBasedObjectPool(StringBuilder.class);
        Object made = pool.get();
        assertTrue(made instanceof StringBuilder);
        pool.release(made);
        assertSame(made, pool.get());
        assertNotSame(made, pool.get());
        // Integer has no no-argument constructor, so the class-based pool returns null instead of
        // throwing.
        assertNull(new ClassBasedObjectPool(Integer.class).get());

        // GregorianCalendar months start at 0, so this is 29 February 2024 at 07:05, day 60 of a
        // leap year.
        Date date = new GregorianCalendar(2024, 1, 29, 7, 5).getTime();
        VariableSizeObjectPool[] pools = { new SimpleDateFormatCCYY_MM_DDPool(), new SimpleDateFormatDDDPool(),
                new SimpleDateFormatDDMMMPool(), new SimpleDateFormatHHmmPool(), new SimpleDateFormatJulianPool(),
                new SimpleDateFormatyyyyPool(), new SimpleDateFormatPool("dd/MM/yy") };
        // The outputs are listed in pool order; the month name is formatted here the same way so
        // the check does not depend on locale. The Julian form 20240600705 is year 2024, day 060
        // and time 0705.
        String expected = "2024-02-29 060 29" + new SimpleDateFormat("MMM").format(date) + " 0705 20240600705 2024 29/02/24";
        StringBuilder formatted = new StringBuilder();
        for (VariableSizeObjectPool datePool : pools) {
            SimpleDateFormat format = (SimpleDateFormat) datePool.get();
            formatted.append(formatted.length() > 0 ? " " : "").append(format.format(date));
            datePool.release(format);
        }
        assertEquals(expected, formatted.toString());
    }
}
