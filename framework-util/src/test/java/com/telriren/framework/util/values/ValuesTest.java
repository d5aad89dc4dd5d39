/*
 * Pins down the value helpers by example. LongValueConverter moves fixed-point longs between
 * decimal counts; normalized currency has 2 decimals and a normalized value has 0. ValueRange
 * equality, hashing and text are checked, and so are ExceptionUtils' root-cause walk and
 * stack-trace text.
 */
package com.telriren.framework.util.values;

import static org.junit.Assert.*;

import org.junit.Test;

import com.telriren.framework.util.ExceptionUtils;

/** LongValueConverter, ValueRange and ExceptionUtils. */
public class ValuesTest {

    @Test
    public void convertsBetweenDecimalCounts() {
        // 12345 with 3 decimals is 12.345, which rounds to 12.35 at 2 decimals, giving 1235.
        // Widening 5 from 2 to 4 decimals multiplies it by 100, giving 500.
        assertEquals(1235, LongValueConverter.convert(12345, 3, 2));
        assertEquals(500, LongValueConverter.convert(5, 2, 4));
        assertEquals(1235, LongValueConverter.normalizeCurrency(12345, 3));
        assertEquals(13, LongValueConverter.normalizeValue(1250, 2));
        assertEquals(12000, LongValueConverter.normalizedValueToLong(12, 3));
        assertEquals(123, LongValueConverter.normalizedCurrencyToLong(12345, 0));
        assertEquals(12.35, LongValueConverter.normalizedCurrencyToDouble(1235), 0);
        assertEquals(7.0, LongValueConverter.normalizedValueToDouble(7), 0);
        assertEquals(12.345, LongValueConverter.valueToDouble(12345, 3), 0);
        assertEquals(150, LongValueConverter.doubleToNormalizedCurrency(1.5));
        // -0.025 is -2.5 cents and gives -2, not -3, so halves round toward positive infinity; 2.5
        // likewise gives 3.
        assertEquals(-2, LongValueConverter.doubleToNormalizedCurrency(-0.025));
        assertEquals(3, LongValueConverter.doubleToNormalizedValue(2.5));
        assertEquals(1234, LongValueConverter.doubleToValue(1.2344, 3));
        try {
            // A target of 19 decimals is out of range and surfaces as
            // ArrayIndexOutOfBoundsException, not as an argument error.
            LongValueConverter.convert(1, 0, 19);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void rangesCompareByBothEnds() {
        ValueRange<Integer> range = new ValueRange<Integer>(1, 5);
        assertEquals(new ValueRange<Integer>(1, 5), range);
        assertEquals(new ValueRange<Integer>(1, 5).hashCode(), range.hashCode());
        assertNotEquals(new ValueRange<Integer>(1, 6), range);
        assertEquals(new ValueRange<Integer>(null, null), new ValueRange<Integer>(null, null));
        // An anonymous subclass with the same ends is unequal, so equality also compares the
        // runtime class.
        assertNotEquals(new ValueRange<Integer>(1, 5) { }, range);
        assertEquals("ValueRange{1 to 5}", range.toString());
    }

    @Test
    public void findsRootCauseAndTraces() {
        Exception root = new IllegalStateException("root");
        RuntimeException top = new RuntimeException("top", new Exception("middle", root));
        assertSame(root, ExceptionUtils.getCause(top));
        assertSame(root, ExceptionUtils.getCause(root));
        // This throwable reports itself as its own cause, so the root-cause walk must stop and
        // return it instead of looping.
        Exception selfCaused = new Exception("self") {
            public synchronized Throwable getCause() {
                return this;
            }
        };
        assertSame(selfCaused, ExceptionUtils.getCause(selfCaused));
        assertTrue(ExceptionUtils.getStackTrace(top).contains("Caused by: java.lang.IllegalStateException: root"));
        String[] frames = ExceptionUtils.getThreadStackTrace().split("\\R");
        // The first line must be this test method's own frame, tab-indented with no "at " prefix.
        // The frames after it carry "\tat ".
        assertTrue(frames[0], frames[0].startsWith("\t" + ValuesTest.class.getName() + ".findsRootCauseAndTraces("));
        assertTrue(frames[1].startsWith("\tat "));
    }
}
