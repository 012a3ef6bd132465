/*
 * Keeps a foreground service running while a user is logged in and uses it to own three repeating
 * alarms. onCreate builds the job, message and auto-update receivers. The first onStart after
 * creation schedules their alarms and posts an ongoing notification, and onDestroy cancels the
 * alarms and removes that notification. A static started flag makes onStart act only once per
 * service instance, and the alarms are set and cancelled against a static application context
 * stored by register.
 */
package com.zenbero.android.mconnectv3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.ServiceExceptionHandler;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.main.HomeActivity;

public class PullNotificationService extends Service  {
    private final String TAG = "Pulling Service";
    private PullJobReceiver jobRecv;
    private PullMsgReceiver msgRecv;
    private AutoUpdateReceiver autoUpdateReceiver;
    /**
     * Holds the application context rather than the service, so this static field does not keep
     * the service alive after it is destroyed; the receivers' setAlarm and cancelAlarm calls use
     * it.
     */
    private static Context ctx;
    /**
     * Start guard: onCreate clears it, the first onStart sets it, and any later onStart returns
     * early.
     */
    private static Boolean started=true;

    /**
     * A null context is ignored, leaving any earlier context and handler in place.
     */
    public static void register(Context context) {
        if (context != null) {
            ctx = context.getApplicationContext();
            ServiceExceptionHandler.setHandler(ctx);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "OnBind()");
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // Must run before onStart, because the alarms are scheduled against the ctx that register
        // stores.
        register(this);
        synchronized (started) {
            started = false;
        }
        jobRecv = new PullJobReceiver();
        msgRecv = new PullMsgReceiver();
        autoUpdateReceiver = new AutoUpdateReceiver();
    }

    public void onDestroy() {
        super.onDestroy();
        synchronized (started) {
            started = false;
        }
        jobRecv.cancelAlarm(ctx);
        msgRecv.cancelAlarm(ctx);
        autoUpdateReceiver.cancelAlarm(ctx);
        this.stopForeground(true);
    }

    public void onStart(Intent intent, int start) {
        // Trace: onCreate sets started to false; the first onStart sees false, sets it to true and
        // schedules the alarms; a second onStart sees true and returns; onDestroy resets it to
        // false.
        synchronized (started) {
            if (started) {
               return;
            }
            else {
                started = true;
            }
        }
        super.onStart(intent, start);
        jobRecv.setAlarm(ctx);
        msgRecv.setAlarm(ctx);
        autoUpdateReceiver.setAlarm(ctx);
        startInForeground();
    }
    private void startInForeground(){
        // Default large icon; one compilation product swaps in a different drawable, and every
        // other product keeps this one.
        int resId = R.drawable.pro_icon_en;
        if (McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA) {
            resId = R.drawable.pro_icon_green_percipia;
        }else if (McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.MENGINEERING){
        }

        String title = getString(R.string.app_name);
        // The notification text fills the user_is_logged_in format with the current session's
        // username.
        String message = String.format(getString(R.string.user_is_logged_in), SessionContext.getInstance().getUsername());
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front when the
        // notification is tapped, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "Pulling Service";
        // Notification channels exist only from Android 8.0 (API 26), so the channel is created
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Pulling Service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification;
        notification = new NotificationCompat.Builder(this, channelId)
                .setChannelId(channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.pro_icon_notify)
                .setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(), resId))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        // Ongoing together with FLAG_NO_CLEAR keeps the user from swiping or clearing the
        // notification while the service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Id 1337 identifies this notification, and stopForeground(true) in onDestroy removes it.
        startForeground(1337, notification);
    }

}
