/*
 * Pulls pending notifications from the server and shows them as local notifications for jobs or
 * messages. A PullTask is created with TYPE_JOB or TYPE_MSG. Its doInBackground checks the
 * network, fetches the pending list and keeps only the entries whose message type belongs to that
 * task type. It then fetches the current jobs or messages and shows a notification for each kept
 * entry whose item it can find. onPostExecute reports a missing network with a notification and a
 * toast.
 */
package com.zenbero.android.mconnectv3;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetPendingNotificationResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.PullNotificationModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePullReceiver extends BroadcastReceiver {
    public static final String TAG = BasePullReceiver.class.getSimpleName();

    /**
     * Id of the no-network notification. onPostExecute posts it, and doInBackground cancels it
     * once the network is back.
     */
    public static final Integer NO_NETWORK = 3000;
    /**
     * Message types as they come back in each pending entry from getMessageType.
     */
    public static final int MSG_TYPE_JOB = 1;
    public static final int MSG_TYPE_MSG = 2;
    public static final int MSG_TYPE_OTHER_JOB = 3;
    public static final int MSG_TYPE_OTHER_MSG = 4;

    /**
     * Task types chosen when a PullTask is created. TYPE_CHECK_VERSION is not a pull type;
     * AutoUpdateReceiver uses it as its alarm request code.
     */
    public static final int TYPE_JOB = 1;
    public static final int TYPE_MSG = 2;
    public static final int TYPE_CHECK_VERSION = 3;

    /**
     * Passed as the title prefix to every notification shown here.
     */
    private static String titlePrefix = "*";
    private static String paramJobTypePending = "1";
    private static String paramJobTypeAll = "";

    protected static class PullTask extends McBackgroundAsyncTask {
        private int returnCode = -1;
        private boolean isNoNetwork = true;
        private int type;
        private Context context;

        public PullTask(Context context, int type) {
            super(context);
            this.context = context;
            this.type = type;
        }

        @Override
        public void doInBackground() {
            if (context == null) {
                return;
            }

            // With no network the pull ends here and isNoNetwork stays true, so onPostExecute
            // raises the no-network notice.
            isNoNetwork = McUtils.isNetworkOff(context);
            if (isNoNetwork) {
                McUtils.saveCrashReport(context, new Throwable("No Network."));
                return;
            } else {
                // auto clear NoNetwork notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NO_NETWORK);
            }

            GetPendingNotificationResponse res = getPendingNotification(context);

            // A null response, such as one caused by an error swallowed in getPendingNotification,
            // shows nothing.
            if (res != null) {
                returnCode = res.getReturnCode();
                // Only return code 0 counts as success; any other code shows nothing.
                if (returnCode == 0) {
                    List<PullNotificationModel> notifications = res.getList();
                    List<PullNotificationModel> notificationsForJob = new ArrayList<>();
                    List<PullNotificationModel> notificationsForMsg = new ArrayList<>();
                    List<PullNotificationModel> notificationsForOtherJob = new ArrayList<>();
                    List<PullNotificationModel> all = null;
                    if (notifications != null && notifications.size() > 0) {
                        all = new ArrayList<PullNotificationModel>();
                        // An entry is kept only when its message type matches the task type. A
                        // TYPE_JOB task keeps types 1 and 3, a TYPE_MSG task keeps type 2, and
                        // type 4 or any other type is dropped.
                        for (PullNotificationModel model : notifications) {
                            // group by type
                            int messageType = model.getMessageType();

                            if (messageType == MSG_TYPE_JOB && type == TYPE_JOB) { // job
                                notificationsForJob.add(model);
                                all.add(model);
                            } else if (messageType == MSG_TYPE_MSG && type == TYPE_MSG) { // msg
                                notificationsForMsg.add(model);
                                all.add(model);
                            } else if (messageType == MSG_TYPE_OTHER_JOB && type == TYPE_JOB) { // job (other worker)
                                notificationsForOtherJob.add(model);
                                all.add(model);
                            }
                        }
                    }
                    // Each show method gets the whole kept list, not only its own group. For
                    // example, a TYPE_JOB task with one type 1 entry and one type 3 entry calls
                    // both showJobNotifications and showOtherJobNotifications with both entries.
                    // Each method then shows only the entries whose job its own query returns.
                    if (notificationsForJob.size() > 0) {
                        showJobNotifications(all);
                    }

                    if (notificationsForMsg.size() > 0) {
                        showMessageNotifications(all);
                    }

                    if (notificationsForOtherJob.size() > 0) {
                        showOtherJobNotifications(all);
                    }
                }
            }
        }

        @Override
        public void onPostExecute() {
            // Skipped in offline mode. Otherwise a missing network gives both a notification with
            // id NO_NETWORK and a short toast.
            if (isNoNetwork && !McConstants.OFFLINE_MODE) {
                // notify no network
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                GCMNotification.notifyNoNetwork(context, nm, NO_NETWORK);

                toastMsg(context.getString(R.string.network_connection_unavailable));
            }
        }

        /**
         * Any Throwable from the call is swallowed and becomes null, which doInBackground treats
         * as nothing to show.
         */
        private GetPendingNotificationResponse getPendingNotification(Context context) {
            GetPendingNotificationResponse res = null;
            try {
                res = ECService.getInstance().getPendingNotification(context);
            } catch (Throwable e) {
            }

            return res;
        }

        private void showMessageNotifications(List<PullNotificationModel> list) {

            // Fetches the ad-hoc messages for the current date and indexes them by their done id.
            FindMsgResponse messages = ECService.getInstance().getAdhocLists(context, new Date(), 1);
            if (messages != null && messages.getMessageList() != null && messages.getMessageList().size() > 0) {
                // build hashmap from result
                Map<Long, MessageModel> map = new HashMap<>();
                for (MessageModel m : messages.getMessageList()) {
                    map.put(m.getMsgDoneId(), m);
                }

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                for (PullNotificationModel notiModel : list) {
                    try {
                        // The entry's job number is parsed as a long to match a message's done id.
                        // A non-numeric job number throws, and the catch skips that entry; an
                        // entry with no matching message is skipped too.
                        long jobNo = Long.parseLong(notiModel.getJobNo());
                        MessageModel model = map.get(jobNo);
                        if (model == null) {
                            continue;
                        }

                        // Copies the pending entry's notification content onto the message before
                        // the message is shown.
                        model.setNotificationContent(notiModel.getNotificationContent());
                        GCMNotification.showECMsgNotification(context, nm, model, titlePrefix);
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void showJobNotifications(List<PullNotificationModel> list) {

            McUtils.saveLogToSDCard("###retrieve jobs...");
            JobViewResponse jobs;
            // Queries jobs for the current date with job type "" (paramJobTypeAll) and every other
            // filter empty.
            jobs = ECService.getInstance().getJobs(context, "", new Date(),
                    "", "", "", "",
                    "", "", paramJobTypeAll, null);

            // An empty or missing job list shows nothing for any pending entry and is only logged.
            if (jobs != null && jobs.getJobViews() != null && jobs.getJobViews().size() > 0) {
                McUtils.saveLogToSDCard("###retrieve jobs size: " + jobs.getJobViews().size());

                // build hashmap from result

                Map<String, JobModel> map = new HashMap<>();
                for (JobModel m : jobs.getJobViews()) {
                    McUtils.saveLogToSDCard("###anaylyze job: " + m.getJobNum() + ", is ack: " + m.getIsAcked());

                    // Completed and cancelled jobs are left out of the map, so pending entries for
                    // them find no model and are skipped.
                    if ((m.getStatus().getStatusId() == McEnums.JobStatus.COMPLETED.getStatusId()) || ((m.getStatus().getStatusId() == McEnums.JobStatus.CANCELLED.getStatusId()))) {
                        continue;
                    }

                    map.put(m.getJobNum(), m);
                }

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                for (PullNotificationModel notiModel : list) {
                    // Pending entries are matched to jobs by the job number string. An entry with
                    // no match is logged and skipped rather than shown without details.
                    JobModel model = map.get(notiModel.getJobNo());
                    if (model == null) {

                        McUtils.saveLogToSDCard("###show job notification: can't get model from cache, JobNO: " + notiModel.getJobNo());
                        continue;
                    }
                    // The entry's type, id and content are copied onto the job, and the job is
                    // marked unread, so the notification reflects this pending entry.
                    model.setNotificationType(notiModel.getMessageType());
                    model.setNotificationId(notiModel.getNotificationId());
                    model.setNotificationContent(notiModel.getNotificationContent());
                    model.setIsRead(false);

                    McUtils.saveLogToSDCard("###show job notification: " + model.getJobNum());
                    GCMNotification.showECJobNotification(context, nm, model, titlePrefix, true);
                }
            } else {

                McUtils.saveLogToSDCard("###retrieve none jobs");
            }
        }

        private void showOtherJobNotifications(List<PullNotificationModel> list) {

            McUtils.saveLogToSDCard("###retrieve jobs...");
            JobViewResponse jobs;
            // Works like showJobNotifications, but queries job type "2" and also keeps completed
            // and cancelled jobs.
            jobs = ECService.getInstance().getJobs(context, "", new Date(),
                    "", "", "", "",
                    "", "", "2", null);

            if (jobs != null && jobs.getJobViews() != null && jobs.getJobViews().size() > 0) {
                McUtils.saveLogToSDCard("###retrieve jobs size: " + jobs.getJobViews().size());

                // build hashmap from result

                Map<String, JobModel> map = new HashMap<>();
                for (JobModel m : jobs.getJobViews()) {
                    McUtils.saveLogToSDCard("###anaylyze job: " + m.getJobNum() + ", is ack: " + m.getIsAcked());

                    // If two jobs share a job number, the one returned last wins.
                    map.put(m.getJobNum(), m);
                }

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                for (PullNotificationModel notiModel : list) {
                    JobModel model = map.get(notiModel.getJobNo());
                    if (model == null) {

                        McUtils.saveLogToSDCard("###show job notification: can't get model from cache, JobNO: " + notiModel.getJobNo());
                        continue;
                    }
                    model.setNotificationType(notiModel.getMessageType());
                    model.setNotificationId(notiModel.getNotificationId());
                    model.setNotificationContent(notiModel.getNotificationContent());
                    model.setIsRead(false);

                    McUtils.saveLogToSDCard("###show job notification: " + model.getJobNum());
                    GCMNotification.showECJobNotification(context, nm, model, titlePrefix, true);
                }
            } else {

                McUtils.saveLogToSDCard("###retrieve none jobs");
            }
        }

        /**
         * Shows the toast through a Handler on the main looper, whatever thread onPostExecute runs
         * on.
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
    }
}
