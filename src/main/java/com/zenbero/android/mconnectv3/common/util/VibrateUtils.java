/*
 * Gives a short vibration only when the vibration preference read through PrefsUtil is enabled.
 */
package com.zenbero.android.mconnectv3.common.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    /**
     * Vibrate for 100 milliseconds if vibration is enabled.
     *
     * @param context
     */
    public static void vibrate(Context context) {
        if (PrefsUtil.isEnableVibration(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
    }

    /**
     * Delegates to vibrate, so the preference check still applies.
     */
    public static void needVibrate(Context context) {
        vibrate(context);
    }
}
