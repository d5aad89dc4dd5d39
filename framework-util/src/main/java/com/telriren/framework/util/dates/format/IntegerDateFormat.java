/*
 * Parses text strictly by the chosen pattern and packs the resulting year, month and day into one
 * yyyyMMdd integer.
 */
package com.telriren.framework.util.dates.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Parses a date text into an integer date yyyyMMdd. Instances may be shared between threads.
 */
public class IntegerDateFormat {

	public enum Format {
		yyyy_MM_dd("yyyy-MM-dd");

		private final String _pattern;

		private Format(String pattern) {
			_pattern = pattern;
		}

		public String getPattern() {
			return _pattern;
		}
	}

	private final Format _format;

	public IntegerDateFormat(Format format) {
		_format = format;
	}

	public int parse(String text) throws ParseException {
		// A new SimpleDateFormat on each call, because that class keeps mutable parse state; the
		// instance holds only the immutable enum.
		SimpleDateFormat dateFormat = new SimpleDateFormat(_format.getPattern());
		// Non-lenient parsing throws ParseException for a value such as month 13 instead of
		// rolling it into the next year.
		dateFormat.setLenient(false);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateFormat.parse(text));
		// Calendar months start at 0, hence the +1.
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}
}
