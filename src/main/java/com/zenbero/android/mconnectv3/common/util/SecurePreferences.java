package com.zenbero.android.mconnectv3.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preference file whose values are stored encrypted with the app's AES under the given
 * secret (and whose keys are stored as HMAC-SHA256 digests when encryptKeys is set).
 */
public class SecurePreferences {
	private final SharedPreferences prefs;
	private final String secret;
	private final boolean encryptKeys;

	public SecurePreferences(Context context, String prefName, String secureKey, boolean encryptKeys) {
		this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		this.secret = secureKey;
		this.encryptKeys = encryptKeys;
	}

	/** A null value removes the key. */
	public void put(String key, String value) {
		if (value == null) {
			prefs.edit().remove(toKey(key)).commit();
		} else {
			prefs.edit().putString(toKey(key), AES.encrypt(secret, value)).commit();
		}
	}

	/** null when nothing (readable) is stored under the key. */
	public String getString(String key) {
		String stored = prefs.getString(toKey(key), null);
		return stored == null ? null : AES.decrypt(secret, stored);
	}

	private String toKey(String key) {
		return encryptKeys ? CoderSHA.hmacSHA256Digest(key, secret) : key;
	}
}
