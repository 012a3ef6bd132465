package com.zenbero.android.mconnectv3.common.util;

import com.zenbero.android.mconnectv3.common.SessionContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in this app are wall-clock times of the user's time zone (SessionContext.getUserTimeZone;
 * the device's own zone while none is set): dates from the server, from the pickers and from
 * getDateByTimeZone all read, in the device's zone, the time the user's clock shows. Formatting
 * and parsing here therefore use the device's zone, with Locale.US so the server always gets
 * ASCII digits and English month names.
 */
public class DateTimeHelper {
	/** yyyy-MM-dd, the date fields of the job screens. */
	public static final DateFormat FORMATTER_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/** The date field of the request forms, e.g. 05-Mar-2024. */
	public static final DateFormat DATE_FORMATTER4 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
	/** The time field of the request forms, e.g. 14:30. */
	public static final DateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm", Locale.US);

	/**
	 * The given instant as the user's clock shows it: e.g. 06:00 UTC becomes 14:00 on the device
	 * for a user in Asia/Singapore.
	 */
	public static Date getDateByTimeZone(Date date) {
		long t = date.getTime();
		return new Date(t + getUserTimeZone().getOffset(t) - TimeZone.getDefault().getOffset(t));
	}

	/** A wall-clock date of the user's zone (see above) as text; "" for null. */
	public static String getStrDateByTimeZone(Date date, String format) {
		return formatDateToStr(date, format, "");
	}

	/** Same as getStrDateByTimeZone. */
	public static String getStrDateFromDateByTimeZone(Date date, String format) {
		return formatDateToStr(date, format, "");
	}

	public static String formatDateToStr(Date date, String format, String defaultValue) {
		if (date == null) {
			return defaultValue;
		}
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/** defaultValue for null, empty or unparsable text. */
	public static Date parseDateStr(String str, String format, Date defaultValue) {
		if (str == null || str.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return new SimpleDateFormat(format, Locale.US).parse(str.trim());
		} catch (ParseException e) {
			return defaultValue;
		}
	}

	/** Unknown ids leave times as the device shows them; "+08:00" is read as GMT+08:00. */
	private static TimeZone getUserTimeZone() {
		String id = SessionContext.getInstance().getUserTimeZone();
		if (McUtils.isNullOrEmpty(id)) {
			return TimeZone.getDefault();
		}
		id = id.trim();
		if (id.startsWith("+") || id.startsWith("-")) {
			id = "GMT" + id;
		}
		TimeZone tz = TimeZone.getTimeZone(id);
		if ("GMT".equals(tz.getID()) && !"GMT".equals(id)) {
			return TimeZone.getDefault();
		}
		return tz;
	}
}
