/*
 * Runs a scan loop tied to the activity lifecycle: onResume opens the camera at once if the
 * preview surface already exists, or else waits for surfaceCreated, and onPause drops pending work
 * and releases the camera and the tone generator. Each loop step arms a one-shot preview callback,
 * decodes that frame off the main thread, and then on the main thread either arms the next frame
 * or reports the result. The camera field is the shared guard: it is null outside a resumed,
 * opened state, and every delayed or background step checks it before touching the camera.
 */
package com.zenbero.android.mconnectv3.zxing;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.zxing.camera.FrontLightMode;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * QR scanner screen: the back camera previews on the SurfaceView and its preview frames are decoded
 * one at a time with ZXing, set up by the McConstants.KEY_* scanner flags. A decoded code is shown in
 * the result and format views and handed to processResult; scanning goes on after
 * restartPreviewAfterDelay.
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = QRScanActivity.class.getSimpleName();

	protected Timer timer;

	/**
	 * One reader serves every frame: decodeWithState uses the hints set in onCreate, and the reset
	 * after each attempt clears per-decode state, not those hints.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler();
	private Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume and onPause read it to choose
	 * between opening the camera now and waiting on the callback.
	 */
	private boolean hasSurface;
	private ToneGenerator beep;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.qr_scan);

		Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (McConstants.KEY_DECODE_1D_PRODUCT)
			formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
		if (McConstants.KEY_DECODE_1D_INDUSTRIAL)
			formats.addAll(EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		if (McConstants.KEY_DECODE_QR)
			formats.add(BarcodeFormat.QR_CODE);
		if (McConstants.KEY_DECODE_DATA_MATRIX)
			formats.add(BarcodeFormat.DATA_MATRIX);
		if (McConstants.KEY_DECODE_AZTEC)
			formats.add(BarcodeFormat.AZTEC);
		if (McConstants.KEY_DECODE_PDF417)
			formats.add(BarcodeFormat.PDF_417);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface that survived the pause will not fire surfaceCreated again, so the camera is
		// opened here; otherwise surfaceCreated opens it.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
		}
		// Removing pending runnables and the one-shot callback before release, then nulling
		// camera, keeps a delayed restart or a late decode from using the released camera.
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (beep != null) {
			beep.release();
			beep = null;
		}
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() without an id opens the first back-facing camera and returns null if
			// there is none; a null then fails at getParameters, and the catch below finishes the
			// activity.
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			if (params.getSupportedFocusModes() != null
					&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// valueOf needs KEY_FRONT_LIGHT_MODE to match an enum name exactly, or it throws and
			// the catch finishes the activity; only ON changes the flash mode, while AUTO and OFF
			// leave it as it was.
			if (FrontLightMode.valueOf(McConstants.KEY_FRONT_LIGHT_MODE) == FrontLightMode.ON
					&& params.getSupportedFlashModes() != null
					&& params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(params);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.w(TAG, "camera can not be opened", e);
			finish();
			return;
		}
		restartPreviewAfterDelay(0L);
	}

	/**
	 * Scans again after the given delay: the next preview frame goes to the decoder.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (camera != null) {
					// A one-shot callback delivers a single frame and then unregisters, so each
					// arming yields at most one decode and frames never queue up.
					camera.setOneShotPreviewCallback(QRScanActivity.this);
					if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
						camera.autoFocus(null);
					}
				}
			}
		}, delayMS);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new McBackgroundAsyncTask(this) {
			private Result result;

			@Override
			public void doInBackground() {
				// The crop covers the whole frame, for example 0,0 through 640x480 for a 640x480
				// preview, and is not mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
						0, 0, size.width, size.height, false);
				try {
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (Exception e) {
					result = null; // no code in this frame
				} finally {
					reader.reset();
				}
			}

			@Override
			public void onPostExecute() {
				// No code found means the next frame is armed at once; a result that arrives after
				// onPause nulled the camera is dropped.
				if (result == null) {
					restartPreviewAfterDelay(0L);
				} else if (camera != null) {
					handleDecode(result);
				}
			}
		}.exec();
	}

	private void handleDecode(Result result) {
		if (McConstants.KEY_PLAY_BEEP) {
			if (beep == null) {
				beep = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
		if (McConstants.KEY_VIBRATE) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
		}
		if (McConstants.KEY_COPY_TO_CLIPBOARD) {
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, result.getText()));
		}
		((TextView) findViewById(R.id.contents_text_view)).setText(result.getText());
		((TextView) findViewById(R.id.format_text_view)).setText(result.getBarcodeFormat().toString());
		// Views, beep, vibration and clipboard come first; processResult runs last and, as written
		// here, finishes the activity with the text.
		processResult(result.getText());
	}

	/**
	 * Called with the text of each decoded code; here it is returned as "result".
	 */
	protected void processResult(String result) {
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the camera itself is released in onPause.
		hasSurface = false;
	}
}
