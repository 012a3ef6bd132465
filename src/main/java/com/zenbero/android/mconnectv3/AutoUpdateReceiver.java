/*
 * Asks the server now and then whether an app update exists, and broadcasts the download URL when
 * it does. setAlarm schedules this receiver as an exact wake-up alarm whose delay comes from the
 * CHECK_NEW_VERSION_CONFIG preference. onReceive runs a CheckTask and rearms the alarm right away,
 * so each firing schedules the next one. cancelAlarm finds the alarm by building the same
 * PendingIntent again, which needs the same request code, TYPE_CHECK_VERSION.
 */
package com.zenbero.android.mconnectv3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.ServiceExceptionHandler;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetAppUpdateResponse;

public class AutoUpdateReceiver extends BasePullReceiver {

    private CheckTask task;

    public void setAlarm(Context context) {
        if (context == null) return;
        try {
            int value = PrefsUtil.getConfigValue(context, PrefsUtil.CHECK_NEW_VERSION_CONFIG, McConstants.CHECK_NEW_VERSION_CONFIG_DEFAULT);

            // A config value of zero or below turns checking off. Any other value is an index into
            // CHECK_NEW_VERSION_CONFIG_VALUE_MILLIS.
            if (value <= 0) return;
            long interval = McConstants.CHECK_NEW_VERSION_CONFIG_VALUE_MILLIS[value];

            // The paused flag is used once: it forces a one-day delay for this scheduling only and
            // is cleared at once.
            if (PrefsUtil.getConfigValue(context, PrefsUtil.CHECK_NEW_VERSION_CONFIG_PAUSED, false)) {
                interval = 24*60*60; // one day
                PrefsUtil.setConfigValue(context, PrefsUtil.CHECK_NEW_VERSION_CONFIG_PAUSED, false);
            }

            Log.d(TAG, "auto update timer interval=" + interval);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_CHECK_VERSION, new Intent(context, AutoUpdateReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            // interval is multiplied by 1000 here, so it counts seconds. For example, the paused
            // case gives 86400 × 1000 = 86,400,000 ms, which is one day from now.
            long triggerAtTime = System.currentTimeMillis() + interval * 1000L;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo ai = new AlarmManager.AlarmClockInfo(triggerAtTime, pi);
                am.setAlarmClock(ai, pi);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
            else
                am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void cancelAlarm(Context context) {
        if (context == null) return;

        int configValue = PrefsUtil.getConfigValue(context, PrefsUtil.CHECK_NEW_VERSION_CONFIG, McConstants.CHECK_NEW_VERSION_CONFIG_DEFAULT);
        // Uses the same check as setAlarm: with checking turned off it returns without cancelling
        // anything.
        if (configValue <= 0) return;

        PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_CHECK_VERSION, new Intent(context, AutoUpdateReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    public AutoUpdateReceiver() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (McConstants.OFFLINE_MODE) return;

        if (context == null) return;
        ServiceExceptionHandler.setHandler(context);
        // A new check starts only when this receiver holds no running task. The alarm is rearmed
        // in the same branch, so a firing that finds a task still running schedules nothing new.
        if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
            task = new CheckTask(context);
            task.execute(new Void[0]);
            setAlarm(context);
        }
    }


    class CheckTask extends McBackgroundAsyncTask {
        private GetAppUpdateResponse res;

        public CheckTask(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            res = ECService.getInstance().getAppUpdate(getCurrentContext());
        }

        @Override
        public void onPostExecute() {
            // A null response ends the check without any broadcast.
            if (res == null) {
                return;
            }

            // Only return code 1 with a non-empty URL counts as an available update. The URL is
            // sent in the "URL" extra of an ACTION_NEW_VERSION broadcast.
            if (res.getReturnCode() == 1) {
                if (!TextUtils.isEmpty(res.getUrl())) {
                    Intent intent = new Intent(McConstants.ACTION_NEW_VERSION);
                    intent.putExtra("URL", res.getUrl());
                    getCurrentContext().sendBroadcast(intent);
                }
            }
        }
    }
}
