/*
 * Static get and put helpers over one private SharedPreferences file named by prefsName. Each call
 * looks the file up by name. Puts write one key with commit() and return whether the write
 * succeeded. The two-argument getters fall back to false, -1 or null when the key is absent.
 */
package com.dornebex;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * This field is public and mutable. Changing it sends every later call to a different file,
     * and values already stored stay in the old one.
     */
    public static String prefsName = "TrineaAndroidCommon";

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static float getFloat(Context context, String key) {
        // -1 cannot be told apart from a stored -1. Callers that need to know whether a key exists
        // should use the three-argument overload with a sentinel value.
        return getFloat(context, key, -1);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent, so callers must check for null before using the
        // result.
        return getString(context, key, null);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread and returns false if the write
        // fails. This is what gives the boolean result.
        return editor.commit();
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences.
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }
}
