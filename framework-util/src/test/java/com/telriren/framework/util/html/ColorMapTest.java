/*
 * Checks ColorMap lookups in both directions. Names map to HTML RGB ints and to hex strings, and
 * RGB values map back to names. It also covers the name lists and their HTML descriptions.
 */
package com.telriren.framework.util.html;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.Test;

/** ColorMap lookups both ways. */
public class ColorMapTest {

    @Test
    public void mapsNamesAndValues() {
        assertEquals(0xff0000, ColorMap.getHtmlRGB("Red"));
        assertEquals("#000080", ColorMap.getHTMLString("Navy"));
        // javaRGBtoHtmlRGB must turn the ARGB int 0xFFFF0000, whose top byte is alpha, into Red's
        // value 0xFF0000 for the name lookup to succeed.
        assertEquals("Red", ColorMap.getColorName(ColorMap.javaRGBtoHtmlRGB(0xFFFF0000)));
        // getColorName falls back to the uppercase hex string for an unnamed value, while
        // getHtmlName returns null for the same value.
        assertEquals("#123456", ColorMap.getColorName(0x123456));
        assertEquals("Navy", ColorMap.getHtmlName(0x000080));
        assertNull(ColorMap.getHtmlName(0x123456));
        assertEquals("<html>Red(#FF0000)<BR></html>", ColorMap.getColorNamesDescription(new String[] { "Red" }));
        assertArrayEquals(new String[] { "#FFFFFF", "#000000" }, ColorMap.getColorNamesDescriptions(new String[] { "White", "Black" }));
        assertTrue(Arrays.asList(ColorMap.getColorNames()).contains("YellowGreen"));
        String[] ie = ColorMap.getIEColorNames();
        String[] sorted = ie.clone();
        Arrays.sort(sorted);
        // The IE name list must already be in natural String order, so sorting a copy leaves it
        // unchanged.
        assertArrayEquals(sorted, ie);
        assertEquals("Black", ie[0]);
    }

    @Test(expected = NoSuchElementException.class)
    public void lookupIsCaseSensitive() {
        // Names match case-sensitively: "red" is not "Red", and the lookup throws.
        ColorMap.getHtmlRGB("red");
    }
}
