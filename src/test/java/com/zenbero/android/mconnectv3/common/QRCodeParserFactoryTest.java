/*
 * Checks, for each QR code type, that the parser returned by QRCodeParserFactory.getParser accepts
 * a well-formed code and rejects malformed text. Well-formed codes are tested both as plain text
 * and as text encrypted with AES.enscryptNew. The checks also cover the fields the parser fills.
 * Each field assertion reads what the preceding isCorrectFormat call on the same parser object
 * stored, so the order of calls within a test matters.
 */
package com.zenbero.android.mconnectv3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.util.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each QR parser accepts its own well-formed code and rejects a malformed one. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeParserFactoryTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Looks the parser up by type and returns only its verdict on code, for checks that read no
	 * parsed field.
	 */
	private boolean parses(int type, String code) {
		return QRCodeParserFactory.getParser(type).isCorrectFormat(ctx, code);
	}

	@Test
	public void guestRequestPlainAndEncrypted() {
		QRCodeParserFactory.GuestQRCodeParser p = (QRCodeParserFactory.GuestQRCodeParser)
				QRCodeParserFactory.getParser(QRCodeParserFactory.GUEST_REQUEST);
		// Each segment loses its prefix: LOC1203 gives room 1203, ITC55 gives itc 55, QTY2 gives
		// qty 2 and AUT1 gives auto 1.
		assertTrue(p.isCorrectFormat(ctx, "guestrequest|LOC1203|ITC55|QTY2|AUT1"));
		assertEquals("1203", p.room);
		assertEquals("55", p.itc);
		assertEquals("2", p.qty);
		assertEquals("1", p.auto);

		// a code printed encrypted with the app's AES is decrypted first
		String encrypted = AES.enscryptNew(ctx, "guestrequest|LOC808|ITC9");
		assertTrue(p.isCorrectFormat(ctx, encrypted));
		assertEquals("808", p.room);
		// getStandardResult yields the decrypted plain text, so callers see one form whether the
		// code was printed plain or encrypted.
		assertEquals("guestrequest|LOC808|ITC9", p.getStandardResult());

		// A bare key with nothing after the separator, a string that is not one of the app's
		// codes, and empty input are all refused.
		assertFalse(p.isCorrectFormat(ctx, "guestrequest|"));
		assertFalse(p.isCorrectFormat(ctx, "Zm9vYmFyYmF6cXV4cXV1eHh4eHh4eHh4eHh4eHg="));
		assertFalse(p.isCorrectFormat(ctx, ""));
	}

	@Test
	public void roomCodesOfEachType() {
		int[] types = {QRCodeParserFactory.INTERDEPT_REQUEST, QRCodeParserFactory.LOCATION_REQUEST,
				QRCodeParserFactory.ROOM_STATUS_REQUEST, QRCodeParserFactory.MINIBAR_REQUEST};
		String[] keys = {"nonguestrequest", "location", "roomstatus", "minibar"};
		for (int i = 0; i < types.length; i++) {
			// Each key takes a LOC segment, plain or encrypted; a key with an empty segment list
			// and foreign text are both refused.
			assertTrue(keys[i], parses(types[i], keys[i] + "|LOC305"));
			assertTrue(keys[i], parses(types[i], AES.enscryptNew(ctx, keys[i] + "|LOC305")));
			assertFalse(keys[i], parses(types[i], keys[i] + "|"));
			assertFalse(keys[i], parses(types[i], "not-a-code-of-ours"));
		}
		QRCodeParserFactory.LocationQRCodeParser loc = (QRCodeParserFactory.LocationQRCodeParser)
				QRCodeParserFactory.getParser(QRCodeParserFactory.LOCATION_REQUEST);
		// The location parser also reads a bare LOC305 with no key and strips the prefix to room
		// 305; the verdict itself is not checked here.
		loc.isCorrectFormat(ctx, "LOC305");
		assertEquals("305", loc.room);
	}

	@Test
	public void configUrlCloseJobAndPlainText() {
		QRCodeParserFactory.ConfigUrlQRCodeParser url = (QRCodeParserFactory.ConfigUrlQRCodeParser)
				QRCodeParserFactory.getParser(QRCodeParserFactory.CONFIG_URL_REQUEST);
		// An http URL is taken and kept whole in url, while an ftp URL is refused.
		assertTrue(url.isCorrectFormat(ctx, "http://127.0.0.1:18765/WS.asmx"));
		assertEquals("http://127.0.0.1:18765/WS.asmx", url.url);
		assertFalse(url.isCorrectFormat(ctx, "ftp://127.0.0.1/x"));

		assertTrue(parses(QRCodeParserFactory.CLOSE_JOB_REQUEST, "closejob|600003"));
		assertFalse(parses(QRCodeParserFactory.CLOSE_JOB_REQUEST, ""));
		// Normal text and group-location types accept any text, and a type number no parser has,
		// such as 99, yields null.
		assertTrue(parses(QRCodeParserFactory.TYPE_NORMAL, "any text"));
		assertTrue(parses(QRCodeParserFactory.GROUP_LOCATION_REQUEST, "any text"));
		assertNull(QRCodeParserFactory.getParser(99));
	}
}
