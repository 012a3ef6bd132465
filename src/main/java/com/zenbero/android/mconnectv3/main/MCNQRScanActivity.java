package com.zenbero.android.mconnectv3.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.QRCodeParser;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.zxing.QRScanActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is responsible for scanning and decoding QR Code. After
 * successful scanning, it passes result back to previous activity.
 * 
 * MCNQRScanActivity does the following in sequence:
 * <ol>
 * <li>Scanning the QR code.</li>
 * <li>Checking the QR code format with the parser for the requested type.</li>
 * </ol>
 * 
 */
public class MCNQRScanActivity extends QRScanActivity implements SurfaceHolder.Callback {

    private static final String TAG = MCNQRScanActivity.class.getSimpleName();
    
	private QRCodeParser parser;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // get the QR code type passed as argument
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int qrCodeType = bundle.getInt("type");
            parser = QRCodeParserFactory.getParser(qrCodeType);
        }
        if (parser == null) {
            finish();
        }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void processResult(final String result) {
        boolean correctFormat = parser.isCorrectFormat(getApplication(), result);
        TextView textResult = (TextView) findViewById(R.id.contents_text_view);
        textResult.setText(parser.getStandardResult());
        TextView correctView = ((TextView) findViewById(R.id.format_text_view));
        if (timer != null) {
            timer.cancel(); // the thread of the previous scan's timer ends
        }
        if (correctFormat) {
            correctView.setText(R.string.result_correct);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 100);
        } else {
            correctView.setText(R.string.result_incorrect);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            restartPreviewAfterDelay(0L);
                        }
                    });
                }
            }, 100);
        }
    }

} // MCNQRScanActivity
