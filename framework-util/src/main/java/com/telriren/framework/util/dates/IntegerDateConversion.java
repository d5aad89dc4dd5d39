/*
 * Reads the year, month, day, hour and minute of a Date in the default time zone and packs them
 * into the two integers of a DateTime.
 */
package com.telriren.framework.util.dates;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts java.util.Date values to the integer date forms.
 */
public final class IntegerDateConversion {

	private IntegerDateConversion() {
	}

	public static DateTime toDateTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months count from 0, hence the +1; year×10000 + month×100 + day gives yyyyMMdd.
		int day = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
		// 14:07 gives 14×100 + 7 = 1407.
		int time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
		return new DateTime(day, time);
	}
}
