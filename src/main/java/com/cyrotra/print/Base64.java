package com.cyrotra.print;

import java.nio.charset.Charset;

/**
 * Standard base64 alphabet with padding, done by java.util.Base64. Text is turned into bytes, and
 * back, in the given charset, UTF-8 when none is given.
 */
public class Base64 {

	public static String encode(String text) {
		return encode(text, "utf-8");
	}

	public static String encode(String text, String charset) {
		return encode(text.getBytes(Charset.forName(charset)));
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String base64) {
		return java.util.Base64.getDecoder().decode(base64);
	}

	public static String decode(String base64, String charset) {
		return new String(decode(base64), Charset.forName(charset));
	}
}
