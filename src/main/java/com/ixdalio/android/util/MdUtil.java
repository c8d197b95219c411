/*
 * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex digits; null hashes like the empty
 * string.
 */
package com.ixdalio.android.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MdUtil {

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			// %032x puts back the leading zero digits that BigInteger drops.
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
