// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, written from this app's callers: the token is made and kept on the device.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.UUID;

/**
 * With no Firebase server, the token is a random UUID kept in the application's SharedPreferences
 * until deleteInstanceId. A newly made token also goes to the app's FirebaseMessagingService
 * (onNewToken), as Firebase does.
 */
public class FirebaseInstanceId {
	private static final String PREFERENCES = "com.google.firebase.iid";
	private static final String PROPERTY_TOKEN = "token";
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public synchronized Task<InstanceIdResult> getInstanceId() {
		String token = prefs().getString(PROPERTY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs().edit().putString(PROPERTY_TOKEN, token).apply();
			FirebaseMessagingService.newToken(ActivityThread.currentApplication(), token);
		}
		final String result = token;
		return new Task<InstanceIdResult>(() -> result);
	}

	public synchronized void deleteInstanceId() throws IOException {
		prefs().edit().remove(PROPERTY_TOKEN).apply();
	}

	/** The application of the moment (a test run makes a new one per test). */
	private SharedPreferences prefs() {
		return ActivityThread.currentApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
