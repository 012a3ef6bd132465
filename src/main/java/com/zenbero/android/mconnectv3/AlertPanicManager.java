/*
 * Plays and stops the looping alert sound through one shared MediaPlayer. getInstance creates the
 * singleton lazily and sets its context from McApplication on every call, so play and stop act on
 * the same player.
 */
package com.zenbero.android.mconnectv3;

import android.content.Context;
import android.media.MediaPlayer;

public class AlertPanicManager {

    Context mContext;

    private static AlertPanicManager instance = null;

    public static AlertPanicManager getInstance() {
        if (instance == null) {
            instance = new AlertPanicManager();
        }
        instance.mContext = McApplication.application;
        return instance;
    }

    MediaPlayer mp;

    public void playSoundAlert() {
        // A player that is still playing is stopped and released before it is replaced, so only
        // one alert loops at a time.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
                mp.reset();
                mp.release();
            }
            mp = null;
        }

        mp = MediaPlayer.create(mContext, R.raw.alert);
        mp.setLooping(true);

        mp.start();
    }

    public void stopSoundAlert() {
        if ((mp != null) && mp.isPlaying()) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
    }

}
