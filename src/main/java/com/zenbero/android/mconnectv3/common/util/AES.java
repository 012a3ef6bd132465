/*
 * Turns a string into Base64 of a 16-byte random IV followed by AES-CBC cipher text, and reverses
 * that. Both directions rebuild the key from the secret through cipher. Encryption failures throw,
 * while decryption failures are logged and return null.
 */
package com.zenbero.android.mconnectv3.common.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.zenbero.android.mconnectv3.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's AES: AES/CBC/PKCS5Padding with a 256-bit key made (SHA-256) from a secret, a random
 * IV in front of the cipher text, all in Base64. enscryptNew/descryptNew use the app's
 * R.string.secure_pref_key as the secret.
 */
public class AES {
	private static final String TAG = AES.class.getSimpleName();

	public static String enscryptNew(Context context, String plain) {
		return encrypt(context.getString(R.string.secure_pref_key), plain);
	}

	/** null when the text is not something enscryptNew made. */
	public static String descryptNew(Context context, String encrypted) {
		return decrypt(context.getString(R.string.secure_pref_key), encrypted);
	}

	static String encrypt(String secret, String plain) {
		// A null value stays null, so a missing stored value round-trips as missing.
		if (plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			// A fresh IV on every call means the same text encrypts to a different string each
			// time. decrypt reads the IV back from the front.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, secret, iv);
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// The output is the 16 IV bytes followed by the cipher text. decrypt relies on this
			// layout.
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			// NO_WRAP keeps the output on one line with no line breaks.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String secret, String encrypted) {
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			// Sixteen bytes or fewer cannot hold an IV plus one cipher block, so this returns null
			// without trying to decrypt.
			if (in.length <= 16) {
				return null;
			}
			byte[] iv = new byte[16];
			System.arraycopy(in, 0, iv, 0, 16);
			// Decrypts everything after the IV. Bad padding, for example from a different secret,
			// throws and ends up as null below.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, secret, iv).doFinal(in, 16, in.length - 16);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.w(TAG, "not decryptable: " + e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String secret, byte[] iv) throws Exception {
		// SHA-256 always yields 32 bytes, so any secret length gives an AES-256 key. The key is
		// recomputed on every call.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
