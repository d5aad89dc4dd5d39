package com.telriren.framework.util.html;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class maps color names {@link String}s to {@link Integer RGB} values.
 * The {@link Integer} values can be converted to a valid {@link java.awt.Color AWT Color} by
 * simply passing these integers to new instances of the
 * {@link java.awt.Color#Color(int rgb) Color} constructor.
 */
public class ColorMap
    implements Serializable
{
    public static final transient String VERSION = "@(#) $Id: ColorMap.java,v 1.1 2012/03/06 22:55:46 dev.user Exp $";


    /**
     * Filled only during static initialisation; no method here writes either map afterwards.
     * _valueMap holds the reverse of _colorMap.
     */
    private static HashMap _colorMap = new HashMap();
    private static HashMap _valueMap = new HashMap();

    /**
     * Retrieve the array of color names known by this map
     * @return the color names
     */
    public static String[] getColorNames() {
        // Order follows HashMap iteration and is not sorted; each call returns a new array.
        return (String[])_colorMap.keySet().toArray(new String[0]);
    }

    /**
     * Retrieve the array of color descriptions for the colors given
     * @param colorNames color names you wish the descriptions of.
     * @return an array of Strings containing the hex values of the colors given.
     * @throws NoSuchElementException if any color is not found in the map.
     */
    public static String[] getColorNamesDescriptions(String[] colorNames) {
        // The first unknown name aborts the whole call; an empty input gives an empty array.
        String[] descriptions = new String[colorNames.length];
        for(int i = 0; i < colorNames.length; i++) {
            descriptions[i] = getHTMLString(colorNames[i]) ;
        }
        return descriptions;
    }

    /**
     * Build an HTML description of the colors given
     * @param colorNames color names you wish the description of.
     * @return an HTML String listing the names and hex values of the colors given.
     * @throws NoSuchElementException if any color is not found in the map.
     */
    public static String getColorNamesDescription(String[] colorNames) {
        // Example: {"Red"} gives "<html>Red(#FF0000)<BR></html>"; an empty input gives
        // "<html></html>". Names are appended as given, without escaping.
        StringBuffer sb = new StringBuffer("<html>");
        for(int i = 0; i < colorNames.length; i++) {
            sb.append(colorNames[i]).append("(").append(getHTMLString(colorNames[i])).append(")").append("<BR>");
        }
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Given a color name, return the HTML string to simulate that color.
     * @param name the HTML color name
     * @return an HTML color value equivalent to the HTML color name.
     * @throws NoSuchElementException if the color name is not in the map.
     */
    public static String getHTMLString(String name) {
        // Pads to six upper-case hex digits, e.g. Navy 0x000080 becomes "#000080".
        return String.format("#%06X", getHtmlRGB(name));
    }

    /**
     * Retrieve the color names supported by Internet Explorer.
     * @return String[] of the IE supported colors in this map, sorted
     */
    public static String[] getIEColorNames() {
        // Returns the shared array itself, so a change made by one caller is seen by all later
        // callers.
        return _ieSupportedColorNames;
    }

    /**
     * Retrieve the color value to which the specified HTML color name is mapped.
     * This value can be converted to a valid {@link java.awt.Color AWT Color} by
     * simply passing it to a new instance of the
     * {@link java.awt.Color#Color(int rgb) Color} constructor.
     *
     * @param name the HTML color name to retrieve the RGB value for
     * @return the RGB value to which this color name is mapped
     * @throws NoSuchElementException if the specified key is not in map.
     */
    public static int getHtmlRGB(String name) {
        int rgb = 0;
        // Lookup is exact and case-sensitive: "Red" is found, "red" is not. A null name is looked
        // up too and ends in the exception.
        Integer val = (Integer)_colorMap.get(name);
        if(val == null) {
           throw new NoSuchElementException("No color '"+name+"' found in table");
        } else {
            rgb = val.intValue();
        }
        return rgb;
    }

    /**
     * Retrieve the HTML color name mapped to the RGB color. Where several names
     * share one value, only one of them is returned.
     *
     * @param htmlRGB the RGB value color
     * @return the HTML color name for the color value passed, or its hex
     *   representation if no name is mapped to it
     */
    public static String getColorName(Integer htmlRGB) {
        // Keys carry no alpha bits, so an AWT value such as 0xFFFF0000 finds no name until passed
        // through javaRGBtoHtmlRGB, which makes it 0xFF0000. A null argument throws
        // NullPointerException.
        String result = (String)_valueMap.get(htmlRGB);
        // Without masking, the fallback prints all eight digits, e.g. "#FFFF0000".
        return (result == null ? String.format("#%06X", htmlRGB.intValue()) : result);
    }

    /**
     * Convert a java AWT RGB value to an HTML RGB value.
     * @param rgb the java awt value for the rgb
     * @return the HTML RGB value, which is the RGB color with the alpha mask,
     *   bits 25-32 set to zero.
     */
    public static int javaRGBtoHtmlRGB(int rgb) {
        // Example: 0xFF8A2BE2 becomes 0x8A2BE2; values already without alpha are unchanged.
        return 0x00FFFFFF & rgb;
    }

    /**
     * Determine the HTML name for the specified color. Only exact matches
     * of the values in this map will be found.
     *
     * @param rgb the HTML color for which we wish the name
     * @return the HTML name for the color, null if not found.
     */
    public static String getHtmlName(int rgb) {
        // Linear scan over the names in HashMap order. Where names share a value, as Aqua and Cyan
        // do, this returns the first one met, while getColorName returns the last one, because
        // buildValueMap lets later keys overwrite earlier ones in that same order.
        String[] colorNames = getColorNames();
        Integer target = new Integer(rgb);
        for(int i = 0; i< colorNames.length; i++) {
            if(target.equals(_colorMap.get(colorNames[i]))) return colorNames[i];
        }
        return null;
    }

    /**
     * HTML color names supported by Internet Explorer.
     */
    public static final String[] _ieSupportedColorNames =
        {"Black", "Blue","DarkBlue",
         "Fuchsia","Gray","Green","Lime","Maroon","MediumBlue","Navy","Olive","Purple", 
         "Red","Silver","Teal","White","Yellow"};
    static {
        // Sorted once at class load in natural, case-sensitive String order; all entries start
        // upper-case, so the result is alphabetical.
        Arrays.sort(_ieSupportedColorNames);
    }

    static {

        // Values are plain 24-bit RGB with no alpha bits. Some names share a value (Aqua and Cyan,
        // Fuchsia and Magenta), which the reverse map cannot keep apart.
        _colorMap.put ("AliceBlue",new Integer(0xf0f8ff));
        _colorMap.put ("AntiqueWhite",new Integer(0xfaebd7));
        _colorMap.put ("Aqua",new Integer(0x00ffff));
        _colorMap.put ("Aquamarine",new Integer(0x7fffd4));
        _colorMap.put ("Azure",new Integer(0xf0ffff));
        _colorMap.put ("Beige",new Integer(0xf5f5dc));
        _colorMap.put ("Bisque",new Integer(0xffe4c4));
        _colorMap.put ("Black",new Integer(0x000000));
        _colorMap.put ("BlanchedAlmond",new Integer(0xffebcd));
        _colorMap.put ("Blue",new Integer(0x0000ff));
        _colorMap.put ("BlueViolet",new Integer(0x8a2be2));
        _colorMap.put ("Brown",new Integer(0xa52a2a));
        _colorMap.put ("BurlyWood",new Integer(0xdeb887));
        _colorMap.put ("CadetBlue",new Integer(0x5f9ea0));
        _colorMap.put ("Chartreuse",new Integer(0x7fff00));
        _colorMap.put ("Chocolate",new Integer(0xd2691e));
        _colorMap.put ("Coral",new Integer(0xff7f50));
        _colorMap.put ("CornflowerBlue",new Integer(0x6495ed));
        _colorMap.put ("Cornsilk",new Integer(0xfff8dc));
        _colorMap.put ("Crimson",new Integer(0xdc143c));
        _colorMap.put ("Cyan",new Integer(0x00ffff));
        _colorMap.put ("DarkBlue",new Integer(0x00008b));
        _colorMap.put ("DarkCyan",new Integer(0x008b8b));
        _colorMap.put ("DarkGoldenRod",new Integer(0xB8860B));
        _colorMap.put ("DarkGray",new Integer(0xa9a9a9));
        _colorMap.put ("DarkGreen",new Integer(0x006400));
        _colorMap.put ("DarkKhaki",new Integer(0xbdb76b));
        _colorMap.put ("DarkMagenta",new Integer(0x8b008b));
        _colorMap.put ("DarkOliveGreen",new Integer(0x556b2f));
        _colorMap.put ("Darkorange",new Integer(0xff8c00));
        _colorMap.put ("DarkOrchid",new Integer(0x9932cc));
        _colorMap.put ("DarkRed",new Integer(0x8b0000));
        _colorMap.put ("DarkSalmon",new Integer(0xe9967a));
        _colorMap.put ("DarkSeaGreen",new Integer(0x8fbc8f));
        _colorMap.put ("DarkSlateBlue",new Integer(0x483d8b));
        _colorMap.put ("DarkSlateGray",new Integer(0x2f4f4f));
        _colorMap.put ("DarkTurquoise",new Integer(0x00ced1));
        _colorMap.put ("DarkViolet",new Integer(0x9400d3));
        _colorMap.put ("DeepPink",new Integer(0xff1493));
        _colorMap.put ("DeepSkyBlue",new Integer(0x00bfff));
        _colorMap.put ("DimGray",new Integer(0x696969));
        _colorMap.put ("DodgerBlue",new Integer(0x1e90ff));
        _colorMap.put ("Feldspar",new Integer(0xd19275));
        _colorMap.put ("FireBrick",new Integer(0xb22222));
        _colorMap.put ("FloralWhite",new Integer(0xfffaf0));
        _colorMap.put ("ForestGreen",new Integer(0x228b22));
        _colorMap.put ("Fuchsia",new Integer(0xff00ff));
        _colorMap.put ("Gainsboro",new Integer(0xdcdcdc));
        _colorMap.put ("GhostWhite",new Integer(0xf8f8ff));
        _colorMap.put ("Gold",new Integer(0xffd700));
        _colorMap.put ("GoldenRod",new Integer(0xdaa520));
        _colorMap.put ("Gray",new Integer(0x808080));
        _colorMap.put ("Green",new Integer(0x008000));
        _colorMap.put ("GreenYellow",new Integer(0xadff2f));
        _colorMap.put ("HoneyDew",new Integer(0xf0fff0));
        _colorMap.put ("HotPink",new Integer(0xff69b4));
        _colorMap.put ("IndianRed",new Integer(0xcd5c5c));
        _colorMap.put ("Indigo",new Integer(0x4b0082));
        _colorMap.put ("Ivory",new Integer(0xfffff0));
        _colorMap.put ("Khaki",new Integer(0xf0e68c));
        _colorMap.put ("Lavender",new Integer(0xe6e6fa));
        _colorMap.put ("LavenderBlush",new Integer(0xfff0f5));
        _colorMap.put ("LawnGreen",new Integer(0x7cfc00));
        _colorMap.put ("LemonChiffon",new Integer(0xfffacd));
        _colorMap.put ("LightBlue",new Integer(0xadd8e6));
        _colorMap.put ("LightCoral",new Integer(0xf08080));
        _colorMap.put ("LightCyan",new Integer(0xe0ffff));
        _colorMap.put ("LightGoldenRodYellow",new Integer(0xfafad2));
        _colorMap.put ("LightGrey",new Integer(0xd3d3d3));
        _colorMap.put ("LightGreen",new Integer(0x90ee90));
        _colorMap.put ("LightPink",new Integer(0xffb6c1));
        _colorMap.put ("LightSalmon",new Integer(0xffa07a));
        _colorMap.put ("LightSeaGreen",new Integer(0x20b2aa));
        _colorMap.put ("LightSkyBlue",new Integer(0x87cefa));
        _colorMap.put ("LightSlateBlue",new Integer(0x8470ff));
        _colorMap.put ("LightSlateGray",new Integer(0x778899));
        _colorMap.put ("LightSteelBlue",new Integer(0xb0c4de));
        _colorMap.put ("LightYellow",new Integer(0xffffe0));
        _colorMap.put ("Lime",new Integer(0x00ff00));
        _colorMap.put ("LimeGreen",new Integer(0x32cd32));
        _colorMap.put ("Linen",new Integer(0xfaf0e6));
        _colorMap.put ("Magenta",new Integer(0xff00ff));
        _colorMap.put ("Maroon",new Integer(0x800000));
        _colorMap.put ("MediumAquaMarine",new Integer(0x66cdaa));
        _colorMap.put ("MediumBlue",new Integer(0x0000cd));
        _colorMap.put ("MediumOrchid",new Integer(0xba55d3));
        _colorMap.put ("MediumPurple",new Integer(0x9370d8));
        _colorMap.put ("MediumSeaGreen",new Integer(0x3cb371));
        _colorMap.put ("MediumSlateBlue",new Integer(0x7b68ee));
        _colorMap.put ("MediumSpringGreen",new Integer(0x00fa9a));
        _colorMap.put ("MediumTurquoise",new Integer(0x48d1cc));
        _colorMap.put ("MediumVioletRed",new Integer(0xc71585));
        _colorMap.put ("MidnightBlue",new Integer(0x191970));
        _colorMap.put ("MintCream",new Integer(0xf5fffa));
        _colorMap.put ("MistyRose",new Integer(0xffe4e1));
        _colorMap.put ("Moccasin",new Integer(0xffe4b5));
        _colorMap.put ("NavajoWhite",new Integer(0xffdead));
        _colorMap.put ("Navy",new Integer(0x000080));
        _colorMap.put ("OldLace",new Integer(0xfdf5e6));
        _colorMap.put ("Olive",new Integer(0x808000));
        _colorMap.put ("OliveDrab",new Integer(0x6b8e23));
        _colorMap.put ("Orange",new Integer(0xffa500));
        _colorMap.put ("OrangeRed",new Integer(0xff4500));
        _colorMap.put ("Orchid",new Integer(0xda70d6));
        _colorMap.put ("PaleGoldenRod",new Integer(0xeee8aa));
        _colorMap.put ("PaleGreen",new Integer(0x98fb98));
        _colorMap.put ("PaleTurquoise",new Integer(0xafeeee));
        _colorMap.put ("PaleVioletRed",new Integer(0xd87093));
        _colorMap.put ("PapayaWhip",new Integer(0xffefd5));
        _colorMap.put ("PeachPuff",new Integer(0xffdab9));
        _colorMap.put ("Peru",new Integer(0xcd853f));
        _colorMap.put ("Pink",new Integer(0xffc0cb));
        _colorMap.put ("Plum",new Integer(0xdda0dd));
        _colorMap.put ("PowderBlue",new Integer(0xb0e0e6));
        _colorMap.put ("Purple",new Integer(0x800080));
        _colorMap.put ("Red",new Integer(0xff0000));
        _colorMap.put ("RosyBrown",new Integer(0xbc8f8f));
        _colorMap.put ("RoyalBlue",new Integer(0x4169e1));
        _colorMap.put ("SaddleBrown",new Integer(0x8b4513));
        _colorMap.put ("Salmon",new Integer(0xfa8072));
        _colorMap.put ("SandyBrown",new Integer(0xf4a460));
        _colorMap.put ("SeaGreen",new Integer(0x2e8b57));
        _colorMap.put ("SeaShell",new Integer(0xfff5ee));
        _colorMap.put ("Sienna",new Integer(0xa0522d));
        _colorMap.put ("Silver",new Integer(0xc0c0c0));
        _colorMap.put ("SkyBlue",new Integer(0x87ceeb));
        _colorMap.put ("SlateBlue",new Integer(0x6a5acd));
        _colorMap.put ("SlateGray",new Integer(0x708090));
        _colorMap.put ("Snow",new Integer(0xfffafa));
        _colorMap.put ("SpringGreen",new Integer(0x00ff7f));
        _colorMap.put ("SteelBlue",new Integer(0x4682b4));
        _colorMap.put ("Tan",new Integer(0xd2b48c));
        _colorMap.put ("Teal",new Integer(0x008080));
        _colorMap.put ("Thistle",new Integer(0xd8bfd8));
        _colorMap.put ("Tomato",new Integer(0xff6347));
        _colorMap.put ("Turquoise",new Integer(0x40e0d0));
        _colorMap.put ("Violet",new Integer(0xee82ee));
        _colorMap.put ("VioletRed",new Integer(0xd02090));
        _colorMap.put ("Wheat",new Integer(0xf5deb3));
        _colorMap.put ("White",new Integer(0xffffff));
        _colorMap.put ("WhiteSmoke",new Integer(0xf5f5f5));
        _colorMap.put ("Yellow",new Integer(0xffff00));
        _colorMap.put ("YellowGreen",new Integer(0x9acd32));
        // Must stay after the last put: the reverse map copies only the entries present when it
        // runs.
        buildValueMap();
    }

    // Builds the reverse lookup from RGB value to color name.
    private static void buildValueMap() {
        // For a value shared by several names the last key iterated wins, since put replaces the
        // earlier name.
        Iterator i = _colorMap.keySet().iterator();        
        while(i.hasNext()) {
            Object key;
            _valueMap.put(_colorMap.get(key = i.next()), key);
        }
    }
}
