// Stand-in for the old GCM client's com.google.android.gcm.GCMRegistrar (its push service is gone), written from this app's callers.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Keeps the registration id and the "registered on server" flag in SharedPreferences, as the real
 * client does. With no GCM server to ask, register() makes an id itself and hands it to the app's
 * GCMBaseIntentService subclass in a REGISTRATION intent; unregister() sends that service an
 * "unregistered" REGISTRATION intent.
 */
public final class GCMRegistrar {
	public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000 * 3600 * 24 * 7;
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
	private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";

	private GCMRegistrar() {
	}

	/** The real client checks for the Google services framework; the stand-in needs none. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException when the manifest declares no GCMBaseIntentService subclass. */
	public static void checkManifest(Context context) {
		if (findServiceClassName(context) == null)
			throw new IllegalStateException("No GCMBaseIntentService subclass declared as a service in the manifest");
	}

	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0)
			regId = UUID.randomUUID().toString();
		startService(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		startService(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName()));
	}

	/** The real client unregisters its retry receiver here; the stand-in holds nothing to release. */
	public static void onDestroy(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences prefs = prefs(context);
		long expirationTime = System.currentTimeMillis()
				+ prefs.getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
		prefs.edit().putBoolean(PROPERTY_ON_SERVER, flag)
				.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime).apply();
	}

	/** True while the flag is set and its lifespan has not run out. */
	public static boolean isRegisteredOnServer(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.getBoolean(PROPERTY_ON_SERVER, false)
				&& System.currentTimeMillis() <= prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
	}

	public static void setRegisterOnServerLifespan(Context context, long lifespan) {
		prefs(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void startService(Context context, Intent intent) {
		String service = findServiceClassName(context);
		if (service == null)
			service = context.getPackageName() + ".GCMIntentService";
		context.startService(intent.setClassName(context, service));
	}

	/** The service the manifest declares whose class extends GCMBaseIntentService, or null. */
	private static String findServiceClassName(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			if (services != null)
				for (ServiceInfo service : services)
					if (GCMBaseIntentService.class.isAssignableFrom(
							Class.forName(service.name, false, GCMRegistrar.class.getClassLoader())))
						return service.name;
		} catch (Exception | LinkageError e) {
			// not found: null
		}
		return null;
	}
}
