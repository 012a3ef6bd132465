// Build-only placeholder until the QR issue brings the camera scanner: only the members MCNQRScanActivity uses.
package com.zenbero.android.mconnectv3.zxing;

import android.app.Activity;
import android.view.SurfaceHolder;

import java.util.Timer;

public abstract class QRScanActivity extends Activity implements SurfaceHolder.Callback {

	protected Timer timer;

	protected abstract void processResult(String result);

	protected void restartPreviewAfterDelay(long delayMs) {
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
