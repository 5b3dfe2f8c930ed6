package io.cynoto.utils;

import io.cynoto.global.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5Util() {
	}

	/**
	 * MD5 of the UTF-8 bytes of s; null is treated as "".
	 */
	public static String getMD5String(String s) {
		try {
			return getMD5String((s == null ? "" : s).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getMD5String(byte[] bytes) {
		MessageDigest digest = newDigest();
		digest.update(bytes);
		return toHex(digest.digest());
	}

	/**
	 * MD5 of the file's content, or null when it cannot be read.
	 */
	public static String getFileMD5String(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = newDigest();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			ErrorUtils.error("MD5Util.getFileMD5String", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Signature of a platform request (the "sign" field, sign_method "md5"). The string signed is
	 * every entry in ascending key order written as key followed by value (value.toString()),
	 * with no separators, followed by Global.APP_KEY; the result is its MD5 in lower-case hex.
	 * Entries with a null value are left out, as the request leaves them out, and so is an entry
	 * named "sign". This is the same string OpenAuthActivity builds by hand, e.g.
	 * {app_id=android, sign_method=md5, timestamp=1500000000} signs
	 * "app_idandroidsign_methodmd5timestamp1500000000" + APP_KEY.
	 */
	public static String getMd5ByMap(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			Map<String, Object> sorted = new TreeMap<String, Object>(map);
			for (Map.Entry<String, Object> entry : sorted.entrySet()) {
				if (entry.getValue() == null || "sign".equals(entry.getKey())) {
					continue;
				}
				sb.append(entry.getKey()).append(entry.getValue().toString());
			}
		}
		sb.append(Global.APP_KEY);
		return getMD5String(sb.toString());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

}
