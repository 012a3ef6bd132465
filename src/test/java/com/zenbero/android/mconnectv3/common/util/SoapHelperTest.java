/*
 * Builds one sample Job reply by hand and reads it through SoapHelper. Dates parse with a pattern,
 * and the server's 1900-01-01 midnight means no date and reads as null. Strings are trimmed, and a
 * missing, empty or unparsable value falls back to the default passed in. A dotted path reaches
 * into a nested object, and the no-date value is checked to stay at 1900 whatever user zone is
 * set.
 */
package com.zenbero.android.mconnectv3.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbero.android.mconnectv3.common.SessionContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** How job replies are read: defaults, the 1900 "no date" and paths. */
@RunWith(RobolectricTestRunner.class)
public class SoapHelperTest {
	private static final String NS = "http://eConnect/";
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Returns a new Job on each call so no test sees another's object. Remarks is an empty nested
	 * object rather than text, and ReturnCode sits one level down under ResponseStatus.
	 */
	private static SoapObject job() {
		SoapObject status = new SoapObject(NS, "ResponseStatus").addProperty("ReturnCode", new SoapPrimitive(NS, "ReturnCode", "0"));
		return new SoapObject(NS, "Job")
				.addProperty("Deadline", new SoapPrimitive(NS, "Deadline", "2024-03-05T16:35:00"))
				.addProperty("ClosedDate", new SoapPrimitive(NS, "ClosedDate", "1900-01-01T00:00:00"))
				.addProperty("RoomNo", new SoapPrimitive(NS, "RoomNo", " 1203 "))
				.addProperty("Quantity", new SoapPrimitive(NS, "Quantity", "2.5"))
				.addProperty("Remarks", new SoapObject(NS, "Remarks"))
				.addSoapObject(status);
	}

	@After
	public void noUserZone() {
		// The user zone is cleared so a zone set in one test does not shift dates in the next.
		SessionContext.getInstance().setUserTimeZone(null);
	}

	@Test
	public void datesAndTheNoDateOf1900() {
		Date d = SoapHelper.getDateProperty(job(), "Deadline", ISO, null);
		assertEquals("2024-03-05T16:35:00", DateTimeHelper.getStrDateByTimeZone(d, ISO));
		assertNull(SoapHelper.getDateProperty(job(), "ClosedDate", ISO, null));
		assertNull(SoapHelper.getDateProperty(job(), "Missing", ISO, null));
		// getDefaultDate and isDefaultDate agree, so a date sent as the default is recognised when
		// it comes back.
		assertTrue(SoapHelper.isDefaultDate(SoapHelper.getDefaultDate()));
		// a search without a date sends the server's "no date", whatever the user's zone
		SessionContext.getInstance().setUserTimeZone("Asia/Tokyo");
		assertEquals("1900-01-01T00:00:00", DateTimeHelper.getStrDateByTimeZone(SoapHelper.getDefaultDate(), ISO));
	}

	@Test
	public void valuesFallBackToTheirDefaults() {
		SoapObject job = job();
		// The padded " 1203 " comes back trimmed.
		assertEquals("1203", SoapHelper.getStringProperty(job, "RoomNo", ""));
		assertEquals("-", SoapHelper.getStringProperty(job, "Remarks", "-"));
		// 2.5 is not an integer, so the default 1 comes back rather than a truncated 2.
		assertEquals(Integer.valueOf(1), SoapHelper.getIntegerProperty(job, "Quantity", 1));
		assertEquals(Integer.valueOf(0), SoapHelper.getIntegerProperty(job, "ResponseStatus.ReturnCode"));
		// With no default given, a missing path yields -1, while the present ReturnCode yields its
		// value 0.
		assertEquals(Integer.valueOf(-1), SoapHelper.getIntegerProperty(job, "ResponseStatus.Missing"));
		assertEquals("0", SoapHelper.getStringProperty(SoapHelper.getInnerSoapObject(job, "ResponseStatus"), "ReturnCode", ""));
	}
}
