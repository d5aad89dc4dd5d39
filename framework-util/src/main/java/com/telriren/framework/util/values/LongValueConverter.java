/*
 * Converts fixed-point longs between decimal scales, where a long v with d decimals stands for v /
 * 10^d. Normalized values use 0 decimals and normalized currency uses 2. The long-to-long methods
 * all go through convert, while the double methods divide or multiply by a table power and round.
 * Every decimal count indexes POWERS_OF_TEN, so counts and differences outside 0 to 18 throw
 * ArrayIndexOutOfBoundsException.
 */
package com.telriren.framework.util.values;

public class LongValueConverter
{
    /**
     * Index i holds 10^i; 10^18 is the largest power of ten that fits in a long.
     */
    public static final long[] POWERS_OF_TEN = new long[] { 1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L,
        10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L, 10000000000000000L, 100000000000000000L,
        1000000000000000000L };
    public static final int NORMALIZED_VALUE_DECIMALS = 0;
    public static final int NORMALIZED_CURRENCY_DECIMALS = 2;


    public static long convert(long value, int sourceDecimals, int targetDecimals)
    {
        // Scaling down divides as a double and rounds with Math.round, which rounds halves upward:
        // 12345 at 3 decimals to 2 gives 1234.5, then 1235, and -12345 gives -1234. Scaling up
        // multiplies exactly: 5 at 0 decimals to 2 gives 500. With equal scales the value is
        // multiplied by 1 and comes back unchanged.
        return (sourceDecimals > targetDecimals) ? Math.round(value / (double)POWERS_OF_TEN[sourceDecimals - targetDecimals]) : (value * POWERS_OF_TEN[targetDecimals
            - sourceDecimals]);
    }


    public static long normalizeCurrency(long value, int sourceDecimals)
    {
        // For example, 12345 with 3 decimals becomes 1235 hundredths.
        return LongValueConverter.convert(value, sourceDecimals, NORMALIZED_CURRENCY_DECIMALS);
    }


    public static long normalizeValue(long value, int sourceDecimals)
    {
        return LongValueConverter.convert(value, sourceDecimals, NORMALIZED_VALUE_DECIMALS);
    }


    public static long normalizedValueToLong(long normalizedValue, int targetDecimals)
    {
        return LongValueConverter.convert(normalizedValue, NORMALIZED_VALUE_DECIMALS, targetDecimals);
    }


    public static long normalizedCurrencyToLong(long normalizedValue, int targetDecimals)
    {
        return LongValueConverter.convert(normalizedValue, NORMALIZED_CURRENCY_DECIMALS, targetDecimals);
    }


    public static double normalizedValueToDouble(long normalizedValue)
    {
        // The divisor is 10^0 = 1, so this only widens the long to a double.
        return normalizedValue / (double)POWERS_OF_TEN[NORMALIZED_VALUE_DECIMALS];
    }


    public static double normalizedCurrencyToDouble(long normalizedValue)
    {
        return normalizedValue / (double)POWERS_OF_TEN[NORMALIZED_CURRENCY_DECIMALS];
    }


    public static double valueToDouble(long value, int decimals)
    {
        return value / (double)POWERS_OF_TEN[decimals];
    }


    public static long doubleToNormalizedValue(double value)
    {
        return Math.round(value * POWERS_OF_TEN[NORMALIZED_VALUE_DECIMALS]);
    }


    public static long doubleToNormalizedCurrency(double value)
    {
        // Rounding absorbs binary error: 19.99 * 100 is slightly below 1999 as a double and still
        // rounds to 1999.
        return Math.round(value * POWERS_OF_TEN[NORMALIZED_CURRENCY_DECIMALS]);
    }


    public static long doubleToValue(double value, int targetDecimals)
    {
        return Math.round(value * POWERS_OF_TEN[targetDecimals]);
    }
}
