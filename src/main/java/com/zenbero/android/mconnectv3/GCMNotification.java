/*
 * Reports the push token to the backend the app is configured for, and builds, shows and cancels
 * system notifications for jobs and messages. Job and message notification ids come from separate
 * offset ranges derived from their own ids, so a later notification for the same job or message
 * replaces the earlier one and can be cancelled by id. Push paths that need fresh data fetch it
 * from ECService on a background thread before notifying. showNotifications replays notifications
 * saved in the local database and deletes each row after handling it. All display goes through
 * notify, which sets channel, icons, tap intent, sound and vibration.
 */
package com.zenbero.android.mconnectv3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;
import com.zenbero.android.mconnectv3.dao.entity.NotificationModel;
import com.zenbero.android.mconnectv3.main.JobDetailActivity;
import com.zenbero.android.mconnectv3.main.MyJobsActivity;
import com.zenbero.android.mconnectv3.main.MyMessageDetailActivity;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.SecurityService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCMNotification {
	
	private static final String TAG = GCMNotification.class.getSimpleName();
	/**
	 * Id source for notify calls that pass no id; each such call takes the current value and
	 * increments it, starting from 0.
	 */
	static int noteId = 0;

	public static boolean isCConnect() {
		// The service type decides which backend registerId updates.
		if (McEnums.ServiceType.CCONNECT.equals(ConfigContext.getInstance().getServiceType()))
			return true;
		else
			return false;
	}
	/**
	 * The token is sent only when a user is logged in (FcsUserId > 0); with no user, updated stays
	 * false and the server flag is cleared.
	 */
	public static boolean registerId(final Context context, String token)
	{
		Log.w("SYND", "GCMNotification registerId = " + token);

		SessionContext sessionContext =  SessionContext.getInstance();
		boolean updated = false;
		if(sessionContext.getFcsUserId()>0)
		{
			if (!isCConnect())
			{
				// EConnect path: success is the boolean returned by updateToken.
				updated = ECService.getInstance().updateToken(context,sessionContext.getFcsUserId(), token);
			}
			else 
			{
				// CConnect path: the session update counts as success when it returns a non-null
				// result.
				updated = SecurityService.getInstanceNonUI()
						.updateSession(context, sessionContext.getFcsUserId(), sessionContext.getWsSessionId(), null, token) != null;
			}
		}
		// An empty token does not mark the device as registered, even if the server call reported
		// success.
		if(TextUtils.isEmpty(token))
		{
			//update gcm registered to false
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
		else
		{
			GCMRegistrar.setRegisteredOnServer(context, updated);
		}
		
		return updated;
	}
	

	/**
	 * Message ids map above 10000000: id 42 gives 10000042. A null or non-numeric id lands in the
	 * catch and yields the base 10000000, so such messages share one notification slot.
	 */
	public static int getECMsgNotificationId(String msgId) {
		try {
			return 10000000 + Integer.valueOf(msgId);
		} catch (Exception e) {
		}
		return 10000000;
	}

	public static void cancelECMsgNotification(Context context, String msgId) {
		int notificationId = getECMsgNotificationId(msgId);
		cancelNotification(context, notificationId);
	}

	/**
	 * A jobId that fails to parse is ignored, and nothing is cancelled.
	 */
	public static void cancelECJobNotification(Context context, String jobId) {
		try {
			// The cast to int matches the one used when job notifications are posted.
			int notificationId = (int) getECJobNotificationId(Long.valueOf(jobId));
			cancelNotification(context, notificationId);
		} catch (Exception e) {
		}
	}

	public static void showECMsgNotification(Context context, NotificationManager mManager,
			MessageModel msg, String prefix) {
		Intent intent = MyMessageDetailActivity.createEConnectIntent(context, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Same id that cancelECMsgNotification computes for this message id, so that call removes
		// this notification.
		int notificationId = getECMsgNotificationId("" + msg.getMsgDoneId());
		String title = prefix + msg.getTitle();
		String content = msg.getNotificationContent();
		// Empty content falls back to the title; content must not be null here.
		content = content.length() == 0 ? msg.getTitle(): content;

		notify(context, mManager, title, content, intent, notificationId);
	}

	public static void showPushECMsgNotification(Context context, NotificationManager mManager,
			final MessageModel msg, String prefix) {

		// If this background fetch returns a message, it posts a notification under the same id,
		// which replaces the one posted below.
		if (msg.getCreatedDate() == null)
		{
			getMessageDetails(context, mManager, msg, prefix);
		}

		Intent intent = MyMessageDetailActivity.createEConnectIntent(context, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int notificationId = getECMsgNotificationId("" + msg.getMsgDoneId());
		String title = prefix + msg.getTitle();
		String content = msg.getNotificationContent();
		content = content.length() == 0 ? msg.getTitle(): content;

		notify(context, mManager, title, content, intent, notificationId);
	}

	public static void showECJobNotification(Context context, NotificationManager mManager,
			JobModel job, String prefix, Boolean sound) {
		Intent intent;
		// When the eng preference is 1, tapping opens the job detail screen with the JobModel
		// attached; otherwise it opens the job list.
		if (PrefsUtil.getEnableEng(context) == 1)
		{
			intent = new Intent(context, JobDetailActivity.class);
			intent.putExtra("KEY_PUSH_GCM", "KEY_PUSH_GCM");
			intent.putExtra("JobModel", job);
		}
		else
		{
			intent = new Intent(context, MyJobsActivity.class);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		long notificationId = getECJobNotificationId(job.getJobId());
		String title = generateTitle(job, prefix);
		String content = job.getNotificationContent();
		// A null content stays null; only an empty string is replaced by the body built from the
		// job fields.
		content = content != null && content.length() == 0 ? generateBody(job): content;

		notify(context, mManager, title, content, intent, (int) notificationId);
	}

	public static void showPushECJobNotification(final Context context, final NotificationManager mManager,
			final JobModel job, final String prefix, final Boolean sound) {

		//loads the job from the server in the background before notifying
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// The job lookup does network I/O, so it runs on AsyncTask's shared executor
				// instead of the caller's thread.
				getJobForPushECJobNotification(context, mManager, job, prefix);
			}
		});
	}

	public static void getMessageDetails(final Context context, final NotificationManager mManager,
			final MessageModel message, final String prefix) {

		//loads the message from the server in the background before notifying
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// The String-id overload reloads the message through ECService and shows nothing
				// if that returns null.
				showECMsgNotification(context, mManager,
						String.valueOf(message.getMsgDoneId()), prefix, message.getTitle(), message.getNotificationContent());
			}
		});
	}
	private static String generateBody(JobModel job)
	{
		// Example: guest G, room 101, item Towel, quantity 2 gives "(G)(101)Towel*2"; the reporter
		// is used only when the guest name is null or blank.
		StringBuffer content = new StringBuffer();
		if(job.getGuestName()!=null && job.getGuestName().trim().length()>0)
			content.append("("+job.getGuestName()+")");
		else if(job.getReportedBy()!=null && job.getReportedBy().trim().length()>0)
			content.append("("+job.getReportedBy()+")");


		content.append("("+ job.getRoomNum() +")");
		content.append(job.getServiceItemName()+"*"+job.getQuantity());

		return content.toString();
	}
	private static String generateTitle(JobModel job, String prefix)
	{
		// String.valueOf turns a null prefix into "null". Example: prefix "New", job id 5, item
		// Towel, quantity 2 gives "New(5)Towel*2".
		StringBuffer title = new StringBuffer(String.valueOf(prefix));

		title.append("("+job.getJobId()+")");
		title.append(job.getServiceItemName()+"*"+job.getQuantity());

		return title.toString();
	}
	/**
	 * Each call takes a new id from noteId, so these notifications do not replace each other.
	 */
	public static void notify(Context context, NotificationManager mManager, String title, String content, Intent intent) {
		notify(context, mManager, title, content, intent, noteId++);
	}

	public static void notify(Context context, NotificationManager mManager, String title, String content, Intent intent,
			int notificationId) {
		// The large icon depends on the build's product; the small icon is the same for every
		// product.
		int icon = R.drawable.pro_icon_en;

		if(McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA)
			icon = R.drawable.pro_icon_green_percipia;
		else if(McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.MENGINEERING)
			icon = R.drawable.pro_icon_en;

		String channelId = TAG;
		// Channels exist from API 26 onward; creating a channel whose id already exists only
		// updates it, so doing so on each notify leaves a single channel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT) ;
			mManager.createNotificationChannel(channel);
		}
		//create the intent
		int requestCode = notificationId;
		// The notification id is also the request code, so each notification keeps its own
		// PendingIntent; FLAG_CANCEL_CURRENT replaces an older one with the same code, so new
		// extras take effect.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new NotificationCompat.Builder(context, channelId).setChannelId(channelId).setSmallIcon(R.drawable.pro_icon_notify)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
				.setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are applied after build, from the ringer mode and preferences.
		setNotificationSoundVibrate(context,notification);
		mManager.notify(notificationId,notification);

	}
	
	public static void notifyNoNetwork(Context context, NotificationManager mManager, int notificationId) {
		int icon = R.drawable.pro_icon_red;
		if(McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA)
		   icon = R.drawable.pro_icon_grey_percipia;
		else if(McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.MENGINEERING)
			   icon = R.drawable.pro_icon_en;
		
		String channelId = TAG;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(channelId,channelId,NotificationManager.IMPORTANCE_DEFAULT);
			mManager.createNotificationChannel(channel);
		}
		String title = context.getString(R.string.network_connection_unavailable);
		String content = title;
		
		//create the intent
		int requestCode = notificationId;
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code and updates it
		// in place.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification =  new NotificationCompat.Builder(context,channelId).setChannelId(channelId).setSmallIcon(R.drawable.pro_icon_notify_nonetwork)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),icon)).setContentTitle(title).setContentText(content)
				.setContentIntent(contentIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Any default sound is cleared first; setNotificationSoundVibrate may set sound again,
		// depending on the ringer mode.
		notification.sound = null;
		notification.defaults = 0;
		setNotificationSoundVibrate(context,notification);
		mManager.notify(notificationId,notification);

	}

	private static void cancelNotification(Context context, int notificationId) {
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mManager.cancel(notificationId);
	}

	private static void setNotificationSoundVibrate(Context context, Notification notification)
	 {
		 AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 int ringerMode = audioManager.getRingerMode();
		 boolean playsound = false;
		 boolean vibrate = false;
		 // Silent mode leaves both flags false, vibrate mode only vibrates, and normal mode allows
		 // both, with sound also gated by the preference below.
		 switch (ringerMode) {
         case AudioManager.RINGER_MODE_VIBRATE:
         {
                 vibrate = true;
                 break;
         }
         case AudioManager.RINGER_MODE_NORMAL:
         {
                 vibrate = true;
                 playsound = true;
                 break;
         }
         }
		 
		 if(playsound && PrefsUtil.isEnableSoundWifiCheck(context))
		 {
			 //set the sound type
			 int notificationSound = PrefsUtil.getNotificationSound(context);
			 // 0 selects the system default sound; 1 to 4 pick a bundled tune; any other value
			 // keeps mconnect_tune from the first assignment.
			 if(notificationSound == 0)
			 {
				 notification.defaults |= Notification.DEFAULT_SOUND;
			 }
			 else 
			 {
				 Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mconnect_tune);

				 if(notificationSound == 1)
				 {
					 sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mconnect_tune);
				 }
				 else if(notificationSound == 2)
				 {
					 sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.simonchime);
				 }
				 else if(notificationSound == 3)
				 {
					 sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.simonlovethis);
				 }
				 else if(notificationSound == 4)
				 {
					 sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.simonnote);
				 }

					notification.sound = sound;
			 }
		 }
		 
		 if(vibrate)
		 {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 400 ms.
			notification.vibrate =  new long[] {0, 100, 200, 400};

		 }
	 }
	
	public static void showNotifications(Context context, String prefix)
    {
	    // While logged out, nothing is shown or deleted, and stored rows remain for a later call.
	    if(!((McApplication)context.getApplicationContext()).isLogin())
            return;

	    // Rows are filtered by the current user id and service type.
	    List<NotificationModel> localNotifications = DBHelper.queryNotifications(context, 
	            "" + SessionContext.getInstance().getFcsUserId(), 
	            ConfigContext.getInstance().getServiceType().toString());

	    NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    for(NotificationModel model : localNotifications)
	    {
	           try
	        {
	            String dataType = model.getDataType();
	            String dataId = model.getDataId();
	            String title = model.getNotificationTitle();
	            String content = model.getNotificationContent();
	              // Types are matched ignoring case; rows of other types are deleted without being
	              // shown.
	              if("JOB".equalsIgnoreCase(dataType))
	              {
	                  showECJobNotification(context, mManager, dataId, prefix, title, content);
	              }
	              else if("MSG".equalsIgnoreCase(dataType))
	              {
	                  showECMsgNotification(context, mManager, dataId, prefix, title, content);
	              }

	              // A row is deleted only after its show call returns; if that call throws, the
	              // catch logs the error and the row stays for the next run.
	              DBHelper.deleteNotification(context, model);
	        }
	        catch(Exception ex)
	        {
	            Log.e(TAG, "Failed to show notification", ex);
	        }
	    }
    }
	
	public static void showECJobNotification(Context context, NotificationManager mManager, 
	        String jobId, String prefix, String title, String content)
    {
        Intent intent = new Intent(context, MyJobsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Long.valueOf throws on a non-numeric id; showNotifications catches that.
        long notificationId = getECJobNotificationId(Long.valueOf(jobId));
        notify(context, mManager, prefix + title, content, intent, (int) notificationId);
    }
	public static void showECMsgNotification(Context context, NotificationManager mManager, 
            String msgId, String prefix, String title, String content)
    {
        // Reloads the message over the network; if the result is null, nothing is shown.
        MessageModel msg = ECService.getInstance().getAcHocDetail(context, 
                SessionContext.getInstance().getFcsUserId(), msgId);
        
        if(msg != null)
        {
            Intent intent = MyMessageDetailActivity.createEConnectIntent(context, msg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int notificationId = getECMsgNotificationId(msgId);
            notify(context, mManager, prefix + title, content, intent, notificationId);
        }
    }

	private static void getJobForPushECJobNotification(Context context, NotificationManager mManager,
			JobModel job, String prefix)
    {
        McUtils.saveLogToSDCard("###retrieve jobs...");

        // Queries jobs by the pushed job number for the current date, leaving the other filters
        // empty.
        JobViewResponse response = ECService.getInstance().getJobs(context, job.getJobNum(), new Date(),
            "", "", "","", "", "", "", null);

        if(response == null || response.getJobViews() == null || response.getJobViews().size()<=0 )
        {
            McUtils.saveLogToSDCard("###retrieve none jobs");
            return;
        }

	    McUtils.saveLogToSDCard("###retrieve jobs size: " + response.getJobViews().size());

        Map<String, JobModel> uniqueJobs = new HashMap<String, JobModel>();
        for(JobModel j : response.getJobViews())
        {
            McUtils.saveLogToSDCard("###anaylyze job: " + j.getJobNum() + ", is ack: " + j.getIsAcked());

            // Completed and cancelled jobs are skipped and raise no notification.
            if(j.getStatus().getStatusId() == McEnums.JobStatus.COMPLETED.getStatusId() ||
                    j.getStatus().getStatusId() == McEnums.JobStatus.CANCELLED.getStatusId())
                continue;
            
            if(j.getJobNum().equals(job.getJobNum()))
            {
                uniqueJobs.put(j.getJobNum(), j);

                //same job, just update values
                if(job.getJobId() == -1)
                {
                    // A pushed job with id -1 takes the id of the first matching result, so every
                    // match below shares one notification id and later ones replace earlier ones.
                    job.setJobId(j.getJobId());
                }
	
	            Intent intent;
	            if (PrefsUtil.getEnableEng(context) == 1)
	            {
		            intent = new Intent(context, JobDetailActivity.class);
		            intent.putExtra("KEY_PUSH_GCM", "KEY_PUSH_GCM");
		            intent.putExtra("JobModel", j);
	            }
                else
	            {
		            intent = new Intent(context, MyJobsActivity.class);
	            }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                // The id comes from the pushed job, not from the result j.
                long notificationId = getECJobNotificationId(job.getJobId());
                // Supervisors and managers see completion_alert when the content starts with "OK";
                // otherwise a non-zero notification id gives the generated title, and in all other
                // cases the raw content becomes the title.
                String title = job.getNotificationContent();
                if(SessionContext.getInstance().isSupervisorOrManager() && 
                        title != null && title.startsWith("OK"))
                    title = context.getString(R.string.completion_alert);
                else if(job.getNotificationId() != 0)
                    title = generateTitle(job, prefix);
                
                String content = job.getNotificationContent();
                content = content != null && content.length() == 0 ? generateBody(job): content;
                
                notify(context, mManager, title, content, intent, (int) notificationId);
            }
        }
    }

	/**
	 * Job ids are offset by 20000000: job 7 gives 20000007. Callers cast the result to int.
	 */
	public static long getECJobNotificationId(long jobId) {
		return jobId + 20000000;
	}
}
