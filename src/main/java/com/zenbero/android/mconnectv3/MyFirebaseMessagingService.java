/*
 * Receives Firebase Cloud Messaging tokens and data messages when the saved push type is FCM, and
 * forwards them. registerFCM stores a static Handler and, when FCM is enabled, fetches the current
 * instance-id token and uploads it through updateTokenToServer. onNewToken uploads refreshed
 * tokens unless the user was auto-logged out. Each data message is copied key by key into a Bundle
 * and posted to the stored Handler, and release deletes the instance id.
 */
package com.zenbero.android.mconnectv3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class
            .getSimpleName();
    /**
     * Static because the platform creates the messaging service instance, not the caller of
     * registerFCM; both share this Handler.
     */
    private static Handler mHandler;

    public static void registerFCM(final Context ctx, Handler handler) {
        // Stored before the FCM check, so the Handler is kept even while another push type is
        // active.
        mHandler = handler;
        if (!isEnableFCM(ctx)) return;
        new McBackgroundAsyncTask(ctx) {
            @Override
            public void doInBackground() {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // A failed token request is dropped with no retry and no log.
                                if (!task.isSuccessful()) {
                                    return;
                                }

                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                updateTokenToServer(ctx, token);

                                Log.e(TAG, "registerFCM: token received");
                            }
                        });
            }

            @Override
            public void onPostExecute() {
            }
        }.executeOnExecutor();
    }
    @Override
    public void onNewToken(String token) {
        // When AUTO_LOGGED_OUT is set the upload is skipped, but the receipt is still logged.
        if(!PrefsUtil.AUTO_LOGGED_OUT) updateTokenToServer(getApplicationContext(), token);
        Log.e(TAG, "onNewToken: token received");
    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Messages that arrive while another push type is configured are ignored.
        if (!isEnableFCM(getApplicationContext())) return;
        Map<String, String> data = message.getData();
        Log.e(TAG, "onMessageReceived: " + data);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        if (mHandler != null) {
            // The message keeps what = 0 and carries everything in the Bundle: data {title=Hi}
            // becomes the string extra title=Hi.
            Message msg = mHandler.obtainMessage();
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }
    private static boolean isEnableFCM(Context context) {
        return SmartPush.getConfigPushTypePrefs(context) == SmartPush.PUSH_TYPE_FCM;
    }
    public static String getToken() {
        try {
            // getResult throws if the task has not finished, which is caught and returned as null,
            // so a token comes back only when one is already available.
            return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        } catch (Exception e) {
            return null;
        }
    }
    private static void updateTokenToServer(final Context ctx, final String token) {
        new McBackgroundAsyncTask(ctx) {
            @Override
            public void doInBackground() {
                // Runs inside the task's doInBackground.
                GCMNotification.registerId(ctx, token);
            }

            @Override
            public void onPostExecute() {
            }
        }.executeOnExecutor();
    }
    public static void release(Context context) {
        new McBackgroundAsyncTask(context) {
            @Override
            public void doInBackground() {
                try {
                    // deleteInstanceId is a blocking call, so it runs inside the task's
                    // doInBackground.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
            }
        }.executeOnExecutor();
    }

}
