/*
 * Reads and writes boolean and int values in the private "demo" SharedPreferences file. Every call
 * reopens that file by name, so any Context of the app sees the same values.
 */
package com.kx.androidsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * Key names meant for use with getValue and setValue.
     */
    public static final String DEBUG = "DEBUG";
    public static final String ORIENTATION = "ORIENTATION";
    private static final String PREFERENCE = "demo";
    /**
     * Returns false when the key has never been stored.
     */
    public static boolean getValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public static void setValue(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning; its boolean result is ignored here.
        editor.commit();
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    public static int getIntValue(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
