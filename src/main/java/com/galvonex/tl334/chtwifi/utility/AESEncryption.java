/*
 * Encrypts and decrypts strings for preference storage. Both paths derive the same AES-128 key
 * from the first 16 bytes of a SHA-256 over the package name. encrypt() puts a fresh random IV in
 * front of the ciphertext, and decrypt() splits the first 16 bytes back off as that IV.
 */
package com.galvonex.tl334.chtwifi.utility;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of stored credentials. The key is derived from this app's own package name, so an injected
 * account decrypts here only if it was encrypted under that same key. The stored text is Base64
 * of a random IV followed by the AES/CBC ciphertext. Null in gives null out, and text that does
 * not decrypt gives null.
 */
public class AESEncryption {
	private static final String TAG = AESEncryption.class.getSimpleName();

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec key(Context ctx) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(ctx.getPackageName().getBytes("UTF-8"));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	public static String encrypt(Context ctx, String plain) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV on every call, so the same text encrypts to a different string each time
			// and stored values cannot be compared for equality.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(ctx), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
			// E.g. a 7-byte plaintext pads to 16 bytes, which gives 32 bytes with the IV and 44
			// Base64 characters.
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			if (Constants.LOG_ERROR) {
				APLog.e(TAG, e.toString());
			}
			return null;
		}
	}

	public static String decrypt(Context ctx, String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Input shorter than 16 bytes after decoding, or input whose padding fails under this
			// key, throws and ends in the null below.
			cipher.init(Cipher.DECRYPT_MODE, key(ctx), new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			if (Constants.LOG_ERROR) {
				APLog.e(TAG, e.toString());
			}
			return null;
		}
	}
}
