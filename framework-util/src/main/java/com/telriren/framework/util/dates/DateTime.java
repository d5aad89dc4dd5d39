package com.telriren.framework.util.dates;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A minute-precise date and time held as two integers: the date as yyyyMMdd and the time as HHmm.
 */
public class DateTime
implements Serializable {

	private final int _date;

	private final int _time;

	public DateTime(int date, int time) {
		_date = date;
		_time = time;
	}

	/**
	 * The minutes from this date-time to the later one; negative when it is earlier.
	 */
	public long getElapsedMinutes(DateTime later) {
		return (later.toMillis() - toMillis()) / 60000L;
	}

	public boolean after(DateTime other) {
		return compareTo(other) > 0;
	}

	public boolean before(DateTime other) {
		return compareTo(other) < 0;
	}

	public int compareTo(DateTime other) {
		if (_date != other._date) {
			return _date < other._date ? -1 : 1;
		}
		return _time < other._time ? -1 : (_time == other._time ? 0 : 1);
	}

	/**
	 * The date-time as milliseconds of the default time zone.
	 */
	public long toMillis() {
		Calendar calendar = new GregorianCalendar(_date / 10000, (_date / 100) % 100 - 1, _date % 100,
				_time / 100, _time % 100);
		return calendar.getTimeInMillis();
	}

	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d", _date / 10000, (_date / 100) % 100, _date % 100,
				_time / 100, _time % 100);
	}
}
