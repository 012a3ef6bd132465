/*
 * Runs a periodic message poll by chaining one-shot alarms. Each alarm broadcast to this receiver
 * starts a PullTask of TYPE_MSG and then schedules the next alarm, using the saved message polling
 * interval in seconds. It has no login check and no counter broadcast. cancelAlarm rebuilds the
 * same PendingIntent to remove a pending alarm.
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

public class PullMsgReceiver extends BasePullReceiver {
    private BasePullReceiver.PullTask task;
    private Context ctx;

    public void setAlarm(Context context) {
        if (context == null)
            return;

        // Example: -1 or 0 turns polling off, 10 becomes 20 seconds, and 90 fires 90,000 ms from
        // now.
        int delay = PrefsUtil.getMsgPullingInterval(context);
        if (delay <= 0)
            return;

        // interval is at least 20 seconds
        if (delay <= 20)
            delay = 20;

        Log.d(TAG, "msg timer interval=" + delay);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, PullMsgReceiver.class);
        // cancelAlarm must rebuild this with the same TYPE_MSG request code and intent for
        // AlarmManager.cancel to match it.
        PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_MSG, i, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + delay * 1000, pi);
            // All three branches set a single alarm; repetition comes only from onReceive calling
            // setAlarm again.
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

        int interval = PrefsUtil.getMsgPullingInterval(context);
        if (interval <= 0)
            return;

        Intent intent = new Intent(context, PullMsgReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, TYPE_MSG, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (McConstants.OFFLINE_MODE) {
            // Returning here also skips setAlarm, so the chain stops until something calls
            // setAlarm again.
            return;
        }

        this.ctx = context;
        ServiceExceptionHandler.setHandler(this.ctx);

        Log.d(TAG, "repeat msg timer");

        // While this instance's previous pull is still running, the round and its rescheduling are
        // both skipped.
        if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
            task = new BasePullReceiver.PullTask(context, TYPE_MSG);
            task.exec();

            // Scheduled as soon as the task starts, so rounds are spaced by the interval from
            // their start times.
            setAlarm(context);
        }

    }
}
