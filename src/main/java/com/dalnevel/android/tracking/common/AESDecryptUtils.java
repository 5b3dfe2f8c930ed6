/*
 * Decrypts AES/CBC ciphertext with PKCS7 padding back into a String. The constructor builds and
 * initializes one Cipher in decrypt mode, and every call to decrypt reuses that Cipher.
 */
package com.dalnevel.android.tracking.common;

import com.dalnevel.android.tracking.common.exception.AESKeyException;
import com.dalnevel.android.tracking.common.exception.AESUnexpectedException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESDecryptUtils extends AESUtils {

	private SecretKeySpec keySpec;

	private Cipher cipher;

	/**
	 * Constructor
	 * 
	 * @param key
	 *            : key for decode, also used as the IV, so 16 bytes are needed
	 */
	AESDecryptUtils(final byte[] key) throws AESKeyException {

		keySpec = new SecretKeySpec(key, "AES");
		// The same bytes serve as both key and IV, and CBC needs a 16-byte IV, so only a 16-byte
		// key satisfies both; any other length fails in init and surfaces as AESKeyException.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(key);

		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | InvalidAlgorithmParameterException e) {
			throw new AESKeyException(e);
		}
	}

	/**
	 * decode the byte stream to original string
	 * 
	 * @param cipherText
	 */
	public String decrypt(final byte[] cipherText) {

		try {
			// doFinal returns the cipher to its initialized state, so each call decrypts on its
			// own. The bytes are decoded with the platform default charset, which must match the
			// encrypting side. Input whose length is not a multiple of 16, or that has bad
			// padding, raises AESUnexpectedException, which is unchecked since no throws clause is
			// declared.
			return new String(cipher.doFinal(cipherText));

		} catch (IllegalBlockSizeException | BadPaddingException e) {
			throw new AESUnexpectedException(e);
		}
	}
}
