/*
 * Picks one push channel from a stored setting (GCM, MQTT or FCM), starts it and turns each
 * incoming payload into a local notification. Settings live in a private SharedPreferences file
 * read through the static helpers. registerPush chooses the channel with getConfigPushTypePrefs,
 * and unRegisterPush stops all three. GCM and FCM registration get mHandler, while MQTT gets it
 * once its bound service connects through mConnection. Every channel posts Bundles to mHandler on
 * the main looper, and handleDataReceive builds a NotificationModel from each one, broadcasts
 * ACTION_UPDATE_COUNTER and shows a job or message notification.
 */
package com.zenbero.android.mconnectv3.smartpush;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenbero.android.mconnectv3.GCMIntentService;
import com.zenbero.android.mconnectv3.GCMNotification;
import com.zenbero.android.mconnectv3.MQTTService;
import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.MyFirebaseMessagingService;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.NotificationModel;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;

import java.util.Date;

public class SmartPush {

	private static final String TAG = SmartPush.class.getSimpleName();

	public static final int PUSH_TYPE_GCM = 0;
	public static final int PUSH_TYPE_MQTT = 1;
	public static final int PUSH_TYPE_FCM = 2;

	private int mPushType;

	private static final String CONFIG_SET_DEFAULT_FCM = "CONFIG_SET_DEFAULT_FCM";
	private static final String CONFIG_MQTT_TOPIC = "CONFIG_MQTT_TOPIC";
	private static final String CONFIG_MQTT_URL_KEY = "MQTT_URL_KEY";
	private static final String CONFIG_PUSH_TYPE = "PUSH_TYPE";
	public static final String CONFIG_MQTT_URL = "tcp://203.0.113.10:1883";
	public static final String ACTION_UPDATE_COUNTER = "ACTION_UPDATE_COUNTER";

	private Context mContext;

	private long lastCheckPush;

	private static final int DEFAULT_PUSH_TYPE = PUSH_TYPE_FCM;

	/**
	 * The URL is written only when non-empty, so passing null or "" keeps any earlier URL; the
	 * push type is always overwritten. commit writes synchronously before returning.
	 */
	public static void saveConfigPushPrefs(Context aContext, String pushUrl,
			int pushType) {
		SharedPreferences prefs = getPrefs(aContext);
		SharedPreferences.Editor editor = prefs.edit();
		if (pushUrl != null && !pushUrl.equals("")) {
			editor.putString(CONFIG_MQTT_URL_KEY, pushUrl);
		}
		editor.putInt(CONFIG_PUSH_TYPE, pushType);
		editor.commit();
	}

	/**
	 * Falls back to CONFIG_MQTT_URL when no URL has been saved.
	 */
	public static String getConfigMQTTURLPrefs(Context aContext) {
		SharedPreferences prefs = getPrefs(aContext);
		return prefs.getString(CONFIG_MQTT_URL_KEY,
				CONFIG_MQTT_URL);
	}

	/**
	 * With nothing saved, FCM is used, since DEFAULT_PUSH_TYPE is PUSH_TYPE_FCM.
	 */
	public static int getConfigPushTypePrefs(Context aContext) {
		SharedPreferences prefs = getPrefs(aContext);
		return prefs.getInt(CONFIG_PUSH_TYPE, DEFAULT_PUSH_TYPE);
	}

	public static void saveMQTTTopicPrefs(Context aContext, String topic) {
		SharedPreferences prefs = getPrefs(aContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CONFIG_MQTT_TOPIC, topic);
		editor.commit();

	}

	public static String getMQTTTopicPrefs(Context aContext) {
		SharedPreferences prefs = getPrefs(aContext);
		return prefs.getString(CONFIG_MQTT_TOPIC, "");
	}

	public static void setDefaultFCMPrefs(Context aContext,boolean isSetDefaultFCM) {
		SharedPreferences prefs = getPrefs(aContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CONFIG_SET_DEFAULT_FCM, isSetDefaultFCM);
		editor.commit();
	}

	public static boolean isSetDefaultFCMPrefs(Context aContext) {
		SharedPreferences prefs = getPrefs(aContext);
		return prefs.getBoolean(CONFIG_SET_DEFAULT_FCM, false);
	}

	private static SharedPreferences getPrefs(Context aContext) {
		return aContext.getSharedPreferences(
				"SmartPush.preference.data", Context.MODE_PRIVATE);
	}

	public static SmartPush getInstance() {
		if (mInstance == null) {
			mInstance = new SmartPush();
		}
		return mInstance;
	}

	private void setTopicMQTT(String topic) {
		topicMQTT = topic;
	}

	private void setUrlMQTT(String url) {
		urlMQTT = url;
	}

	/**
	 * Does nothing unless the session is logged in and the current channel is not ready. The
	 * stored type is read fresh on each branch, and a value other than 0, 1 or 2 starts nothing.
	 * The context is kept for later stop calls and for sending notifications.
	 */
	public void registerPush(Context context) {

		if (SessionContext.getInstance().isLogin() && !isReady()) {
			mContext = context;
			if (getConfigPushTypePrefs(mContext) == PUSH_TYPE_GCM) {
				mPushType = PUSH_TYPE_GCM;
				startGCM();
			} else if (getConfigPushTypePrefs(mContext) == PUSH_TYPE_MQTT) {
				mPushType = PUSH_TYPE_MQTT;
				startMQTT();
			} else if (getConfigPushTypePrefs(mContext) == PUSH_TYPE_FCM) {
				mPushType = PUSH_TYPE_FCM;
				startFCM();
			}
		}
	}

	/**
	 * Each stop method returns early while mContext is null, so before any registerPush only
	 * lastCheckPush is reset. Setting it to 0 makes the next isReady call for GCM or MQTT report
	 * not ready.
	 */
	public void unRegisterPush() {
		stopGCM();
		stopMQTT();
		stopFCM();
		lastCheckPush = 0;
	}

	/**
	 * For MQTT, ready needs a bound service whose isConnected is true. For FCM, it needs a stored
	 * push token. For GCM, GCMIntentService decides.
	 */
	private boolean isReady() {

		if (mContext == null) {
			return false;
		}

		boolean ready = false;
		if (getConfigPushTypePrefs(mContext) == PUSH_TYPE_GCM) {
			ready = GCMIntentService.isReady(mContext);
		} else if (getConfigPushTypePrefs(mContext) == PUSH_TYPE_MQTT) {
			if (mMQTTService == null || !isBoundMQTT
					|| !mMQTTService.isConnected()) {
				ready = false;
			} else {
				ready = true;
			}

		} else if (getConfigPushTypePrefs(mContext) == PUSH_TYPE_FCM) {
			ready = !TextUtils.isEmpty(PrefsUtil.getPushToken(mContext));
		}

		// for non-FCM push, treat as not ready if the last check was over a minute ago
		if (ready) {
			if (getConfigPushTypePrefs(mContext) != PUSH_TYPE_FCM) {
				long now = System.currentTimeMillis();
				if ((now - lastCheckPush) > 1 * 60 * 1000) {
					ready = false;

				}
				// The timestamp is updated only when the channel reported ready. For example, with
				// lastCheckPush at 0 the first ready check returns false and records now, and a
				// check 30 seconds later returns true.
				lastCheckPush = now;
			}
		}

		return ready;
	}

	private void startGCM() {
		if (mContext == null)
			return;

		GCMIntentService.registerGCM(mContext, mHandler);
	}

	private void stopGCM() {

		if (mContext == null)
			return;

		GCMIntentService.unregisterGCM();
	}

	/**
	 * URL and topic are saved in fields before binding because the service is configured only
	 * later, in onServiceConnected.
	 */
	private void startMQTT() {

		if (mContext == null)
			return;
		String url = getConfigMQTTURLPrefs(mContext);
		setTopicMQTT(getMQTTTopicPrefs(mContext));
		setUrlMQTT(url);
		intentServiceMQTT = new Intent(mContext, MQTTService.class);
		mContext.bindService(intentServiceMQTT, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Acts only while bound. Any exception from disconnect or unbindService is swallowed, so
	 * unRegisterPush still goes on to stopFCM.
	 */
	private void stopMQTT() {
		if (mContext == null)
			return;

		try {
			if (isBoundMQTT) {
				isBoundMQTT = false;
				if (mMQTTService != null) {
					mMQTTService.disconnect();
					mMQTTService = null;
				}
				if (mConnection != null) {

					mContext.unbindService(mConnection);
				}
			}

		} catch (Exception e) {

		}
	}

	private void startFCM() {
		if (mContext == null)
			return;

		MyFirebaseMessagingService.registerFCM(mContext, mHandler);

	}

	private void stopFCM() {
		if (mContext == null)
			return;

		MyFirebaseMessagingService.release(mContext);
	}

	private static SmartPush mInstance = null;

	boolean isBoundMQTT = false;

	Intent intentServiceMQTT;

	public MQTTService mMQTTService;

	String urlMQTT = "";

	String topicMQTT = "";

	/**
	 * Once bound, the service gets the handler, URL and topic before doConnect, so messages reach
	 * handleDataReceive. On disconnect only the bound flag is cleared and mMQTTService stays set,
	 * which makes isReady rely on the flag.
	 */
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MQTTService.MqttBinder binder = (MQTTService.MqttBinder) service;
			mMQTTService = binder.getService();
			isBoundMQTT = true;
			if (mMQTTService != null) {
				Log.i("ServiceConnection", "connected");
				mMQTTService.setHandler(mHandler);
				mMQTTService.setmURL(urlMQTT);
				mMQTTService.setmTopic(topicMQTT);
				mMQTTService.doConnect();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			isBoundMQTT = false;
			Log.i("ServiceConnection", "Disconnected");

		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			handleDataReceive(data);

		}
	};

	/**
	 * Returns before any work in offline mode, and after logging the payload when no user is
	 * logged in. A payload without data_type, or arriving before any registerPush, is logged but
	 * neither broadcast nor shown.
	 */
	private void handleDataReceive(Bundle data) {

		if (McConstants.OFFLINE_MODE)
			return;

		Log.i("handleDataReceive", data.toString());
		McUtils.saveLogToSDCard("GCM Push Notification: " + data.toString());
		if (!SessionContext.getInstance().isLogin())
			return;

		NotificationModel notificationModel = new NotificationModel();

		String userId = data.getString("user_id");
		notificationModel.setUserId(userId);

		String dataId = data.getString("data_id");
		notificationModel.setDataId(dataId);

		String dataType = data.getString("data_type");
		notificationModel.setDataType(dataType);

		String product = data.getString("product");
		notificationModel.setProduct(product);

		String notificationTitle = data.getString("notification_title");
		notificationModel.setNotificationTitle(notificationTitle);

		String notificationContent = data.getString("notification_content");
		notificationModel.setNotificationContent(notificationContent);

		Date now = new Date();
		Date date = DateTimeHelper.getDateByTimeZone(now);
		notificationModel.setCreated(date);

		if (notificationModel.getDataType() != null && mContext != null) {

			// The counter-update broadcast is sent from a new thread, so it does not wait for the
			// notification to be built.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(
							SmartPush.ACTION_UPDATE_COUNTER);
					mContext.sendBroadcast(intent);

				}

			};

			Thread thread = new Thread(runnable);
			thread.start();

			try {
				NotificationManager notificationManager = (NotificationManager) McApplication
						.application.getSystemService(
								Context.NOTIFICATION_SERVICE);

				boolean sound = false;

				String prefix = "";

				if ("JOB".equals(notificationModel.getDataType())) {
					JobModel job = new JobModel();
					job.setNotificationContent(notificationModel
							.getNotificationContent());

					// The job id is the payload's send time in milliseconds, or -1 when the key is
					// absent.
					long googleTime = data.getLong("google.sent_time", -1);

					job.setJobId(googleTime);
					job.setJobNum(notificationModel.getDataId());

					GCMNotification.showPushECJobNotification(mContext,
							notificationManager, job, prefix, sound);

				} else if ("MSG".equals(notificationModel.getDataType())) {
					MessageModel msg = new MessageModel();
					// data_id must parse as a long; otherwise the NumberFormatException is caught
					// below and no message notification is shown.
					msg.setMsgDoneId(Long.parseLong(notificationModel
							.getDataId()));

					// When title and content are identical, the title is cut at the first colon,
					// so "Ops: server down" becomes "Ops". A colon at index 0, or no colon, keeps
					// the whole title.
					if (notificationModel.getNotificationTitle() != null
							&& notificationModel.getNotificationTitle()
									.equals(notificationModel
											.getNotificationContent())) {
						int idx = notificationModel.getNotificationTitle().indexOf(
								":");
						if (idx > 0)
							msg.setTitle(notificationModel.getNotificationTitle()
									.substring(0, idx));
						else
							msg.setTitle(notificationModel.getNotificationTitle());
					} else {
						msg.setTitle(notificationModel.getNotificationTitle());
					}
					msg.setNotificationContent(notificationModel
							.getNotificationContent());

					GCMNotification.showPushECMsgNotification(mContext,
							notificationManager, msg, prefix);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

}
