/*
 * Produces MD5 as lowercase hex by turning each digest byte into two characters through the HEX
 * table. The 16-byte digest gives 32 characters.
 */
package com.selverel.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具
 */
public class EncodeUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private EncodeUtils() {
	}

	/**
	 * MD5 摘要：先按 charset 取字节，结果为 32 位小写十六进制字符串。
	 * A null input gives "".
	 *
	 * @param str     原文
	 * @param charset 字符集，如 "UTF-8"
	 */
	public static String getMD5(String str, String charset) {
		if (str == null) {
			return "";
		}
		byte[] bytes;
		try {
			// A null charset means UTF-8.
			bytes = charset == null ? str.getBytes("UTF-8") : str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default encoding instead of
			// failing.
			bytes = str.getBytes();
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bytes);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The shift keeps the sign of the byte, so the mask is needed: byte -93 (0xA3)
				// shifted right by 4 is -6, and -6 & 0x0f is 10, giving 'a'; the low nibble 3
				// gives '3'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
