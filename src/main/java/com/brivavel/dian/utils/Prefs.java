/*
 * Stores and reads string values in one private SharedPreferences file, keyed by the constants
 * declared here; each call reopens that file through the given Context, so callers need no setup
 * or shared instance.
 */
package com.brivavel.dian.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static final String KEY_PREFS_NAME = "dd";

    //key value
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_PASS = "pass";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_NAME = "name";
    public static final String KEY_PORTAIT = "portrait";
    public static final String KEY_UPDATE = "update";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_BANK = "bank";
    public static final String KEY_ADDRESS = "address";

    /**
     * Writes one key per call, replacing any earlier value stored under that key.
     */
    public static void setValueString(Context context, String key, String value) {
        // All keys share the one file named by KEY_PREFS_NAME.
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so a read that follows sees the new value.
        editor.commit();
    }

    public static String getValueString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key yields an empty string rather than null.
        return preferences.getString(key, "");
    }

}
