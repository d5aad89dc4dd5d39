/*
 * Fixes by example how ParameterReader turns raw request parameter strings into dates, numbers,
 * booleans, trimmed strings and token arrays or sets. When a string is null, empty or unparsable,
 * it returns the given default or null.
 */
package com.telriren.framework.web;

import static com.telriren.framework.web.util.ParameterReader.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.junit.Test;

/**
 * Request parameters read the way a site's actions read them.
 */
public class ParameterReaderTest {

  @Test
  public void datesAndDateTimes() {
    // The default pattern reads month-day-two-digit-year. GregorianCalendar counts months from 0,
    // so 2 is March.
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), parameterToDate("03-05-24"));
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), parameterToDate("2024/03/05", "yyyy/MM/dd"));
    assertNull(parameterToDate(""));
    assertNull(parameterToDate("tomorrow"));
    // A date-time needs its time part; a date alone gives null.
    assertEquals("2024-03-05 14:30", parameterToDateTime("2024-03-05 14:30").toString());
    assertNull(parameterToDateTime("2024-03-05"));
    assertNull(parameterToDateTime(null));
  }

  @Test
  public void numbersFallBackToTheDefault() {
    assertEquals(12, parameterToInt("12", 1));
    // Decimal strings are rounded (2.6 and 2.5 both give 3), but ".5", with no digit before the
    // point, falls back to the default.
    assertEquals(3, parameterToInt("2.6", 1));
    assertEquals(1, parameterToInt("two", 1));
    assertEquals(1, parameterToInt(".5", 1));
    assertEquals(9000000000L, parameterToLong("9000000000", 0));
    assertEquals(3L, parameterToLong("2.5", 0));
    assertEquals(0L, parameterToLong("", 0));
    assertEquals(1.5f, parameterToFloat("1.5", 0f), 0f);
    assertEquals(2f, parameterToFloat("x", 2f), 0f);
    assertEquals(0.25, parameterToDouble("0.25", 1), 0);
    assertEquals(1, parameterToDouble(null, 1), 0);
  }

  @Test
  public void booleansAndStrings() {
    for (String yes : new String[] { "true", "on", "enable" })
      assertTrue(parameterToBoolean(yes, false));
    for (String no : new String[] { "false", "off", "disable" })
      assertFalse(parameterToBoolean(no, true));
    // Matching ignores case, so "TRUE" reads as true.
    assertTrue(parameterToBoolean("TRUE", true));
    assertFalse(parameterToBoolean(null, false));
    assertEquals("Paris", parameterToTrimmedString(" Paris ", "none"));
    assertEquals("none", parameterToTrimmedString("  ", "none"));
    assertEquals("NYC", parameterToTrimmedUpperCaseString(" nyc ", null));
    assertEquals("nyc", parameterToTrimmedLowerCaseString(" NYC ", null));
    assertNull(parameterToTrimmedLowerCaseString(null, null));
  }

  @Test
  public void lists() {
    // Commas and semicolons both separate tokens. Empty tokens are dropped, while spaces inside a
    // token are kept.
    assertArrayEquals(new String[] { "a", " b", "c" }, parameterToArray("a,, b;c"));
    assertEquals(0, parameterToArray(null).length);
    assertEquals(new HashSet<String>(Arrays.asList("a", "b")), parameterToSet("a;b,a"));
    // An empty string gives a null set, whereas parameterToArray(null) gives an empty array.
    assertNull(parameterToSet(""));
  }
}
