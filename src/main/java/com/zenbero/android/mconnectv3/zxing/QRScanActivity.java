package com.zenbero.android.mconnectv3.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.zenbero.android.mconnectv3.R;

import java.util.Timer;

/**
 * QR scanner screen: a camera preview whose decoded text goes to processResult. The camera and the
 * decoding come with the QR-scan issue.
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback {

	protected Timer timer;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.qr_scan);
	}

	/**
	 * Called with the text of each decoded code.
	 */
	protected void processResult(String result) {
	}

	/**
	 * Scans again after the given delay.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
