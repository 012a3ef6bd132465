/*
 * Base for receivers that run the server's check-login call off the main thread. CheckLoginTask
 * first tests the network. Only when the network is up does it clear the no-network notification
 * and call getCheckLogin, which also sends the push token again for the GCM push type if it has
 * not been sent. A return code of 1 becomes a "LOGIN_MCONNECT_DUPLICATION" broadcast that carries
 * the server's error message.
 */
package com.zenbero.android.mconnectv3;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetCheckLoginResponse;

public abstract class BaseCheckLoginReceiver extends BroadcastReceiver {
    public static final String TAG = BaseCheckLoginReceiver.class.getSimpleName();
    /**
     * Same id as BasePullReceiver.NO_NETWORK (3000), so cancelling it here also clears a
     * no-network notification posted by the pull task.
     */
    public static final Integer NO_NETWORK = 3000;

    protected static class CheckLoginTask extends McBackgroundAsyncTask {
        private int returnCode = -1;
        private boolean isNoNetwork = true;
        private int type;
        private Context context;

        public CheckLoginTask(Context context, int type) {
            super(context);
            this.context = context;
            this.type = type;
        }

        @Override
        public void doInBackground() {
            if (context == null) return;
            isNoNetwork = McUtils.isNetworkOff(context);
            // With the network off, the check is skipped and only a crash report is saved.
            if (isNoNetwork) {
                McUtils.saveCrashReport(context, new Throwable("No Network."));
                return;
            } else {
                // auto clear NoNetwork notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NO_NETWORK);
            }
            GetCheckLoginResponse res = getCheckLogin(context);
            if (res != null) {
                if (res.getReturnCode() == 1) {
                    Intent i = new Intent();
                    i.putExtra("errorMessage", res.getErrorMsg());
                    i.setAction("LOGIN_MCONNECT_DUPLICATION");
                    context.sendBroadcast(i);
                }
            }

        }

        /**
         * Exceptions from the service call or from registering the token are swallowed. The caller
         * gets null, or the response if the failure came after the response arrived.
         */
        private GetCheckLoginResponse getCheckLogin(Context context) {
            GetCheckLoginResponse res = null;
            try {
                res = ECService.getInstance().getCheckLogin(context);
                if (SmartPush.getConfigPushTypePrefs(context) == SmartPush.PUSH_TYPE_GCM) {
                    // register the push token again if it has not been sent yet
                    String regKey = PrefsUtil.getPushToken(context);

                    // Registers again only when a token is stored and is not yet marked as
                    // updated, so a token already sent is not sent again.
                    if (!PrefsUtil.isUpdatedToken(context) && !TextUtils.isEmpty(regKey)) {
                        GCMNotification.registerId(context, regKey);
                    }
                }
            } catch (Exception e) {
            }

            return res;
        }

        /**
         * A toast must be shown on the main thread, so the message is posted to the main looper
         * and this can be called from a background thread.
         */
        private void toastMsg(final String msg) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            final Runnable r = new Runnable() {
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            };

            mHandler.post(r);
        }

        @Override
        public void onPostExecute() {

        }
    }


}
