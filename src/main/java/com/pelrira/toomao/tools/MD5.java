/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters. It
 * returns null if digesting throws.
 */
package com.pelrira.toomao.tools;

import java.security.MessageDigest;

/**
 * md5加密
 */
public class MD5 {

	public static String getMd5(String pwd) {
		StringBuffer sb = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(pwd.getBytes());
			byte b[] = messageDigest.digest();
			sb = new StringBuffer("");
			for (int i = 0; i < b.length; i++) {
				int j = b[i];
				// Bytes are signed, so -1 becomes 255 ("ff"). Values under 16 get a leading zero
				// so every byte yields exactly two digits.
				if (j < 0) {
					j += 256;
				}
				if (j < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(j));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sb != null) {
			return sb.toString();
		} else {
			return null;
		}
	}
}
