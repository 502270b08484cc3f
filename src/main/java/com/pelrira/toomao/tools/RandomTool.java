/*
 * Builds random strings of the requested length from ASCII letters and digits, using one shared
 * java.util.Random.
 */
package com.pelrira.toomao.tools;

import java.util.Random;

/**
 * Random strings, e.g. the one-per-edit-screen nonce sent with a new product.
 */
public class RandomTool {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	public static String generateString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) gives an index from 0 to 61, so every character comes from CHARS. A
			// length of 0 gives an empty string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
