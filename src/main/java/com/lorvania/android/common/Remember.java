package com.lorvania.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store: static get/put of String, int and boolean values kept in one
 * SharedPreferences file. The Application class calls init once before any screen runs; Util
 * also uses the application context kept here.
 */
public class Remember {

    private static final String PREFS_NAME = "lorvania";

    private static Context appContext;
    private static SharedPreferences prefs;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static Context getContext() {
        return appContext;
    }

    public static String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void clear() {
        prefs.edit().clear().apply();
    }
}
