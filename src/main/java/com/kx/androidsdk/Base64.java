/*
 * Decodes standard Base64 text into bytes with the Java library decoder.
 */
package com.kx.androidsdk;

public class Base64 {

	public static byte[] decode(String str) {
		return java.util.Base64.getDecoder().decode(str);
	}
}
