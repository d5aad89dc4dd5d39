/*
 * Parses text strictly by the chosen pattern and packs the hour and minute into one HHmm integer.
 */
package com.telriren.framework.util.dates.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Parses a time text into an integer time HHmm. Instances may be shared between threads.
 */
public class IntegerTimeFormat {

	public enum Format {
		HH_mm("HH:mm");

		private final String _pattern;

		private Format(String pattern) {
			_pattern = pattern;
		}

		public String getPattern() {
			return _pattern;
		}
	}

	private final Format _format;

	public IntegerTimeFormat(Format format) {
		_format = format;
	}

	public int parse(String text) throws ParseException {
		// A new SimpleDateFormat on each call, because its parse state is mutable; this is what
		// lets one instance serve several threads.
		SimpleDateFormat timeFormat = new SimpleDateFormat(_format.getPattern());
		// Non-lenient parsing rejects a value such as "25:00" with ParseException instead of
		// rolling it over.
		timeFormat.setLenient(false);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(timeFormat.parse(text));
		// "09:05" gives 9×100 + 5 = 905.
		return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
	}
}
