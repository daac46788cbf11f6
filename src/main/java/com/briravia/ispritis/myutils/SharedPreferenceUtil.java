/*
 * Thin static wrappers over one private SharedPreferences file, looked up by name on every call.
 * Writes use apply, so they reach memory at once and disk later.
 */
package com.briravia.ispritis.myutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one preference file; putString with null removes the key.
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "ispirits";

    private static SharedPreferences getSP(Context mContext) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context mContext, String key, boolean defValue) {
        return getSP(mContext).getBoolean(key, defValue);
    }

    public static String getString(Context mContext, String key, String defValue) {
        return getSP(mContext).getString(key, defValue);
    }

    public static void putBoolean(Context mContext, String key, boolean value) {
        getSP(mContext).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context mContext, String key, String value) {
        getSP(mContext).edit().putString(key, value).apply();
    }
}
