/*
 * Converts raw request-parameter strings into dates, numbers, booleans, trimmed strings and token
 * collections. The scalar converters take a fallback value and return it when the parameter is
 * null, empty or unparseable, so callers never handle parse errors. The date converters return
 * null instead and print the stack trace. The static formatters are shared by all calls.
 */
package com.telriren.framework.web.util;

import com.telriren.framework.util.dates.DateTime;
import com.telriren.framework.util.dates.format.IntegerDateFormat;
import com.telriren.framework.util.dates.format.IntegerTimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;

public class ParameterReader {

  /**
   * Default month-day-two-digit-year pattern for parameterToDate. It is package-private and not
   * final, so code in the same package can reassign it.
   */
  static String DATE_FORMAT = "MM-dd-yy";

  static IntegerDateFormat _dateFormat = new IntegerDateFormat(IntegerDateFormat.Format.yyyy_MM_dd);
  static IntegerTimeFormat _timeFormat = new IntegerTimeFormat(IntegerTimeFormat.Format.HH_mm);

  public static Date parameterToDate(String parameter) {
    return parameterToDate(parameter, DATE_FORMAT);
  }

  public static Date parameterToDate(String parameter, String format) {
    if (parameter == null || parameter.length() <= 0) {
      return null;
    } else {
      try {
        // Builds a new SimpleDateFormat on each call because instances of that class are not safe
        // to share across threads. It is lenient by default, so out-of-range fields roll over
        // instead of failing.
        return new SimpleDateFormat(format).parse(parameter);
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }
  }

  public static DateTime parameterToDateTime(String parameter) {
    if (parameter == null || parameter.length() <= 0) {
      return null;
    } else {
      try {
        // Splits at the first space: the text before it goes to the date formatter and the text
        // after it to the time formatter. With no space, index is -1, substring throws, and the
        // catch below returns null.
        int index = parameter.indexOf(" ");
        return new DateTime(
          _dateFormat.parse(parameter.substring(0, index)),
          _timeFormat.parse(parameter.substring(index + 1)));
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }
  }

  public static int parameterToInt(String parameter, int v) {
    if (parameter != null && parameter.length() > 0) {
        try {
            // parseInt rejects decimal text such as "3.6", which then falls through to the float
            // attempt below.
            v = Integer.parseInt(parameter);
        } catch (Exception ex) {
            //Maybe parameter is a float?

            if(parameter.indexOf(".")>0)
            {
              try{
                float f = Float.parseFloat(parameter);
                // Math.round rounds half up, so "2.5" gives 3 and "-2.5" gives -2. Values beyond
                // the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
                v = Math.round(f);
              } catch (NumberFormatException ee){
                //keep the default
              }

            }
        }
    }

    return v;
  }

  public static long parameterToLong(String parameter, long v) {
    if (parameter != null && parameter.length() > 0) {
        try {
            v = Long.parseLong(parameter);
        } catch (Exception ex) {
            //Maybe parameter is a float?
            if(parameter.indexOf(".")>0)
            {
              try{
                double d = Double.parseDouble(parameter);
                // Same fallback as the int version. Math.round(double) already returns a long.
                v = Math.round(d);
              } catch (NumberFormatException ee){
                //keep the default
              }

            }
        }
    }

    return v;
  }


  public static float parameterToFloat(String parameter, float v) {
    if (parameter != null && parameter.length() > 0) {
      try {
        // On failure the exception is ignored and the caller's default is returned.
        v = Float.parseFloat(parameter);
      } catch (Exception ex) {

      }
    }

    return v;
  }

  public static double parameterToDouble(String parameter, double v) {
    if (parameter != null && parameter.length() > 0) {
      try {
        v = Double.parseDouble(parameter);
      } catch (Exception ex) {

      }
    }

    return v;
  }

  public static boolean parameterToBoolean(String parameter, boolean b) {
    // Matching is exact and case-sensitive, so "True" or "ON" returns the default b, as does any
    // other unlisted text.
    if (parameter != null && parameter.equals("enable")) {
      return true;
    } else if (parameter != null && parameter.equals("true")) {
      return true;
    } else if (parameter != null && parameter.equals("disable")) {
      return false;
    } else if (parameter != null && parameter.equals("false")) {
      return false;
    } else if (parameter != null && parameter.equals("on")) {
      return true;
    } else if (parameter != null && parameter.equals("off")) {
      return false;
    } else {
      return b;
    }

  }

  public static String parameterToTrimmedString(String parameter, String value) {
    if (parameter != null) {
      // Input that is only whitespace counts as absent: "  " returns value.
      parameter = parameter.trim();
      if (parameter.length() > 0) {
        return parameter;
      }
    }
    return value;
  }

  public static String parameterToTrimmedUpperCaseString(String parameter, String value) {
    if (parameter != null) {
      parameter = parameter.trim();
      if (parameter.length() > 0) {
        return parameter.toUpperCase();
      }
    }
    return value;
  }

  public static String parameterToTrimmedLowerCaseString(String parameter, String value) {
    if (parameter != null) {
      parameter = parameter.trim();
      if (parameter.length() > 0) {
        return parameter.toLowerCase();
      }
    }
    return value;
  }

  /**
   * Returns an empty array, never null, for null or empty input.
   */
  public static String[] parameterToArray(String parameter) {
     ArrayList<String> list=null;
    if (parameter != null && parameter.length() > 0) {
      list = new ArrayList<String>();
      parameterInToCollection(parameter, list);
      list.trimToSize();
    } else {
    	list=new ArrayList<String>(0);
    }
    return list.toArray( new String[0]);
  }

  /**
   * Unlike parameterToArray, this returns null for null or empty input. Duplicate tokens collapse
   * into one entry.
   */
  public static HashSet<String> parameterToSet(String parameter) {
    HashSet<String> set = null;
    if (parameter != null && parameter.length() > 0) {
      set = new HashSet<String>();
      parameterInToCollection(parameter, set);
    }
    return set;
  }

  public static void parameterInToCollection(String parameter, Collection<String> collection) {

    // Null or empty input leaves the collection unchanged.
    if (parameter == null || parameter.length() == 0) {
    } else {
      // Commas and semicolons both separate tokens. Runs of delimiters yield no empty tokens, and
      // spaces are kept: "a, b;;c" gives "a", " b", "c".
      StringTokenizer st = new StringTokenizer(parameter, ",;");

      while (st.hasMoreTokens()) {
        // Appends to the caller's collection without clearing it first.
        collection.add(st.nextToken());
      }
    }
  }
}
