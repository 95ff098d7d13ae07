/*
 * Stand-in for the Base64 codec of the in-app billing sample helper, which no registry serves.
 * It hands on to the JDK's java.util.Base64.
 */
package com.example.android.trivialdrivesample.util;

/**
 * Standard Base64 with padding.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * @throws IllegalArgumentException when s is not valid Base64 (UserInfo.decrypt catches it)
	 */
	public static byte[] decode(String s) {
		// The sample's codec throws Base64DecoderException instead.
		return java.util.Base64.getDecoder().decode(s);
	}
}
