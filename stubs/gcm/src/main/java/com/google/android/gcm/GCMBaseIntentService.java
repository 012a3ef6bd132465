// Stand-in for the old GCM client's com.google.android.gcm.GCMBaseIntentService, written from this app's callers.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches the intents it is started with, as the real client's service does:
 * - action "com.google.android.c2dm.intent.REGISTRATION" with extra "registration_id" (a String):
 *   stores the id (GCMRegistrar.getRegistrationId) and calls onRegistered; with extra
 *   "unregistered": clears it and calls onUnregistered; with extra "error": onRecoverableError for
 *   "SERVICE_NOT_AVAILABLE" (true = register again), else onError.
 * - action "com.google.android.c2dm.intent.RECEIVE": a pushed message; its extras are the message
 *   data (e.g. "data_type", "data_id", "notification_title", ...) and go to onMessage.
 * A run delivers a message with, e.g.:
 *   context.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
 *       .setClassName(context, "com.zenbero.android.mconnectv3.GCMIntentService")
 *       .putExtra("data_type", "JOB").putExtra("data_id", "12"));
 */
public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	/** Returning true asks for another registration attempt. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.clearRegistrationId(context);
				onUnregistered(context, oldId);
			} else if (error != null) {
				if (!ERROR_SERVICE_NOT_AVAILABLE.equals(error))
					onError(context, error);
				else if (onRecoverableError(context, error))
					GCMRegistrar.register(context, mSenderIds);
			}
		}
	}
}
