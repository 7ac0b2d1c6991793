/*
 * Encrypts and decrypts strings with a key derived from a seed, so text encoded with one seed
 * decodes only with that seed. encode and decode share createKey and the transformation. Text goes
 * through UTF-8 and cipher bytes through Base64 NO_WRAP. Any failure is logged and returned as
 * null, so callers cannot tell a wrong seed from bad input.
 */
package com.renratro.easy_car.common.tools;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible cipher keyed by a seed: AES/ECB/PKCS5Padding with the first 16 bytes of the
 * seed's SHA-256 as the key; the cipher text is Base64 (NO_WRAP).
 */
public class CyptoUtils {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final String CHARSET = "UTF-8";

	/** Returns null when text is null or encoding fails. */
	public static String encode(String seed, String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, createKey(seed));
			byte[] encrypted = cipher.doFinal(text.getBytes(CHARSET));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			MyLog.e(CyptoUtils.class, "encode fail: " + e.getMessage());
			return null;
		}
	}

	/** Returns null when text is null or is not something encode made with this seed. */
	public static String decode(String seed, String text) {
		if (text == null) {
			return null;
		}
		try {
			// A malformed Base64 string throws IllegalArgumentException, and a wrong seed makes
			// doFinal fail or yield other bytes; thrown errors land in the catch and give null.
			byte[] encrypted = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, createKey(seed));
			return new String(cipher.doFinal(encrypted), CHARSET);
		} catch (Exception e) {
			MyLog.e(CyptoUtils.class, "decode fail: " + e.getMessage());
			return null;
		}
	}

	private static SecretKeySpec createKey(String seed) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// A null seed is hashed as an empty string rather than throwing.
		byte[] hash = digest.digest((seed == null ? "" : seed).getBytes(CHARSET));
		// SHA-256 gives 32 bytes; only bytes 0 to 15 are used, which makes a 128-bit AES key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
