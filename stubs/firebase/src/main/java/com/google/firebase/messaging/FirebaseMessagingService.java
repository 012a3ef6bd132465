// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, written from this app's callers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's subclass is declared with an intent filter for "com.google.firebase.MESSAGING_EVENT".
 * It is started with that action, whose String extras are a data message (onMessageReceived), or
 * with action "com.google.firebase.messaging.NEW_TOKEN" and extra "token" (onNewToken).
 * A run delivers a message with deliver(context, new RemoteMessage(data)).
 */
public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	public static final String EXTRA_TOKEN = "token";

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
			onNewToken(intent.getStringExtra(EXTRA_TOKEN));
		} else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			Map<String, String> data = new HashMap<>();
			Bundle extras = intent.getExtras();
			if (extras != null)
				for (String key : extras.keySet())
					if (extras.get(key) instanceof String)
						data.put(key, extras.getString(key));
			onMessageReceived(new RemoteMessage(data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Starts the app's messaging service with the message's data. */
	public static void deliver(Context context, RemoteMessage message) {
		Intent intent = new Intent(ACTION_MESSAGING_EVENT);
		for (Map.Entry<String, String> entry : message.getData().entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());
		start(context, intent);
	}

	/** Hands a newly made token to the app's messaging service. */
	public static void newToken(Context context, String token) {
		start(context, new Intent(ACTION_NEW_TOKEN).putExtra(EXTRA_TOKEN, token));
	}

	private static void start(Context context, Intent intent) {
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()), 0);
		if (!services.isEmpty())
			context.startService(intent.setClassName(context, services.get(0).serviceInfo.name));
	}
}
