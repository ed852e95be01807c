/*
 * Parses the game's "key=value&key=value" parameter strings into a Bundle and reads values with a
 * fallback.
 */
package com.kx.androidsdk;

import android.os.Bundle;
import android.text.TextUtils;

public class CommonUtil {

	/**
	 * Reads the game's "key=value&key=value" parameters, as HttpUtil.formatParameters writes
	 * them, into a Bundle of Strings. A value keeps any further '='.
	 */
	public static Bundle strings2Bundle(String params) {
		Bundle bundle = new Bundle();
		if (TextUtils.isEmpty(params))
			return bundle;
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pairs that have no '=' or an empty key. A repeated key keeps its last
			// value, and null or "" input yields an empty Bundle.
			if (eq > 0)
				bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return bundle;
	}

	/**
	 * The value under key, or defaultValue when it is missing or empty.
	 */
	public static String getValueWithDefaultValue(Bundle bundle, String key, String defaultValue) {
		String value = bundle.getString(key);
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}
}
