/*
 * Drives the QR scan screen end to end under Robolectric, with no real camera. scanner opens the
 * screen for one request type and hands its preview surface the callbacks a device would give.
 * show then paints a QR code into a synthetic camera frame and pushes it through the shadow
 * camera's preview callback. The tests read the screen's format text and its result to check two
 * cases: a code of the requested type is returned and closes the screen, and a code of another
 * type is marked incorrect while scanning goes on.
 */
package com.zenbero.android.mconnectv3.main;

import static com.zenbero.android.mconnectv3.ServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The scanner decodes a QR code from a camera preview frame and returns it only for its type. */
@RunWith(RobolectricTestRunner.class)
public class MCNQRScanActivityTest {

	/**
	 * The "type" extra selects which QR request kind the screen accepts. The test calls
	 * surfaceCreated itself and then idles the main looper so the screen's camera setup runs
	 * before show reads its "camera" field.
	 */
	private MCNQRScanActivity scanner(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MCNQRScanActivity.class).putExtra("type", type);
		MCNQRScanActivity a = Robolectric.buildActivity(MCNQRScanActivity.class, intent).setup().get();
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Shows the camera a preview frame (NV21: the luminance plane first) holding the QR code of text. */
	static void show(Activity a, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is a full-size luminance plane followed by interleaved chroma at half that
		// size, so a 640x480 preview needs 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A uniform light grey fills the whole frame, so the margin around the code reads as the
		// light quiet zone a decoder needs.
		Arrays.fill(frame, (byte) 200);
		// The code is 40 pixels smaller than the short side and drawn at offset 20, which leaves a
		// 20-pixel margin. With a 480-pixel height, for example, side is 440 and the code covers
		// rows 20 to 459.
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				frame[(y + 20) * size.width + x + 20] = (byte) (code.get(x, y) ? 20 : 200);
		// The frame is delivered to whatever preview callback the screen registered on this
		// camera, just as a live preview frame would be.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private String format(Activity a) {
		return ((TextView) a.findViewById(R.id.format_text_view)).getText().toString();
	}

	@Test
	public void roomCodeIsDecodedAndReturned() throws Exception {
		MCNQRScanActivity a = scanner(QRCodeParserFactory.GUEST_REQUEST);
		show(a, "guestrequest|LOC1203");
		await(a::isFinishing);
		assertEquals("Correct", format(a));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("guestrequest|LOC1203", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void codeOfWrongTypeIsIncorrectAndScanningGoesOn() throws Exception {
		MCNQRScanActivity a = scanner(QRCodeParserFactory.MINIBAR_REQUEST);
		show(a, "guestrequest|LOC1203");
		await(() -> "Incorrect".equals(format(a)));
		// Sleeping and then idling the looper lets any delayed finish run, so the assertFalse
		// below checks that the screen really stays open.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		// The same screen then decodes a code of the requested type, which shows that scanning
		// continued after the rejected code.
		show(a, "minibar|LOC1203");
		await(a::isFinishing);
		assertEquals("minibar|LOC1203", shadowOf(a).getResultIntent().getStringExtra("result"));
	}
}
