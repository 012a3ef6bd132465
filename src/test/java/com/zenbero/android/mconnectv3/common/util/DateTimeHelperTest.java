/*
 * Checks that DateTimeHelper converts an instant onto the user's zone from SessionContext, and
 * that a calendar day picked on screen is formatted back as that same day. The default zone is
 * pinned to UTC so the clock shifts asserted are exact. Both that zone and the user zone are
 * restored after each test so other tests see neither.
 */
package com.zenbero.android.mconnectv3.common.util;

import static org.junit.Assert.assertEquals;

import com.zenbero.android.mconnectv3.common.SessionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

/** Dates the jobs rest on: the user's time zone and what is sent back. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * The device zone in force before the test, put back after it.
	 */
	private TimeZone deviceZone;

	@Before
	public void deviceInUtc() {
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(deviceZone);
		SessionContext.getInstance().setUserTimeZone(null);
	}

	@Test
	public void nowIsShownOnTheUsersClock() {
		Date instant = DateTimeHelper.parseDateStr("2024-03-05T06:00:00", ISO, null);
		// no user zone: the device's clock
		assertEquals("2024-03-05T06:00:00", DateTimeHelper.getStrDateByTimeZone(DateTimeHelper.getDateByTimeZone(instant), ISO));

		SessionContext.getInstance().setUserTimeZone("Asia/Singapore");
		// With the device at UTC, 06:00 becomes 14:00 in Singapore, and with the offset id -05:00
		// it becomes 01:00 the same day.
		assertEquals("2024-03-05T14:00:00", DateTimeHelper.getStrDateByTimeZone(DateTimeHelper.getDateByTimeZone(instant), ISO));
		SessionContext.getInstance().setUserTimeZone("-05:00");
		assertEquals("2024-03-05 01:00", DateTimeHelper.formatDateToStr(DateTimeHelper.getDateByTimeZone(instant), "yyyy-MM-dd HH:mm", ""));
		// an id no zone has does not move the clock
		SessionContext.getInstance().setUserTimeZone("Nowhere Standard Time");
		assertEquals(instant, DateTimeHelper.getDateByTimeZone(instant));
	}

	@Test
	public void aDayPickedOnScreenIsSentAsThatDay() {
		SessionContext.getInstance().setUserTimeZone("America/New_York");
		// A date parsed as midnight on March 5 still formats as March 5 in both patterns with a
		// user zone behind UTC, so the day does not slip back.
		Date picked = DateTimeHelper.parseDateStr("2024-03-05", "yyyy-MM-dd", null);
		assertEquals("2024-03-05", DateTimeHelper.getStrDateByTimeZone(picked, "yyyy-MM-dd"));
		assertEquals("05/03/2024", DateTimeHelper.getStrDateFromDateByTimeZone(picked, "dd/MM/yyyy"));
	}
}
