/*
 * Runs a periodic job poll by chaining one-shot alarms. Each alarm broadcast to this receiver
 * starts a PullTask of TYPE_JOB and a CheckLoginTask, schedules the next alarm and broadcasts a
 * counter-update action. The interval is the saved job polling setting in seconds, and a value of
 * zero or less turns polling off. cancelAlarm rebuilds the same PendingIntent so the pending alarm
 * is matched and removed.
 */
package com.zenbero.android.mconnectv3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.ServiceExceptionHandler;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;

public class PullJobReceiver extends BasePullReceiver {
    private BasePullReceiver.PullTask task;
    private BaseCheckLoginReceiver.CheckLoginTask taskCheckLogin;
    private Context ctx;

    public void setAlarm(Context context) {
        if (context == null)
            return;

        // Example: 0 or less sets no alarm, 5 is raised to 20, and 60 fires 60,000 ms from now.
        int delay = PrefsUtil.getJobPullingInterval(context);
        if (delay <= 0)
            return;

        // interval is at least 20 seconds
        if (delay <= 20)
            delay = 20;

        Log.d(TAG, "job timer interval=" + delay);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, PullJobReceiver.class);
        // cancelAlarm must rebuild this with the same TYPE_JOB request code and intent for
        // AlarmManager.cancel to match it.
        PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_JOB, i, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + delay * 1000, pi);
            // API 21 and up uses setAlarmClock, 19 and up setExact, older versions set; every
            // branch is one-shot, so only the next onReceive keeps polling going.
            am.setAlarmClock(info, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pi);
        }
    }

    void cancelAlarm(Context context) {
        if (context == null)
            return;

        int interval = PrefsUtil.getJobPullingInterval(context);
        if (interval <= 0)
            return;

        Intent intent = new Intent(context, PullJobReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, TYPE_JOB, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (McConstants.OFFLINE_MODE) {
            // Returning here also skips setAlarm, so the alarm chain stops.
            return;
        }

        this.ctx = context;
        ServiceExceptionHandler.setHandler(this.ctx);

        Log.d(TAG, "repeat job timer");

        // A new round starts, and the next alarm is set, only when this instance has no pull
        // running; otherwise the broadcast is skipped without rescheduling.
        if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
            task = new BasePullReceiver.PullTask(context, TYPE_JOB);
            task.exec();

            taskCheckLogin = new BaseCheckLoginReceiver.CheckLoginTask(context, 3);
            taskCheckLogin.exec();

            // Scheduled right after the tasks start, so rounds are spaced from their start times,
            // not from task completion.
            setAlarm(context);

            // notify listeners to update their counters
            this.ctx.sendBroadcast(new Intent(SmartPush.ACTION_UPDATE_COUNTER));
        }
    }
}
