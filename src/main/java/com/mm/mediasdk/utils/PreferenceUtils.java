/*
 * Stores SDK int and string settings in one private SharedPreferences file, which is opened once
 * when the class loads. Writes commit synchronously and return whether they succeeded, and any
 * Throwable during a write gives false. Reads return the given default when the key is absent.
 */
package com.mm.mediasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.mmutil.app.AppContext;

/**
 * 使用SharePreference保存一些常见信息
 */
public class PreferenceUtils {
    private static final String KEY = "mm_media_sdk";
    /**
     * AppContext.getContext() must already return a context when this class is first used, because
     * the file is opened in the static initializer.
     */
    private static SharedPreferences preference = AppContext.getContext().
            getSharedPreferences(KEY, Context.MODE_PRIVATE);

    public static boolean putValue(String key, int value) {
        try {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt(key, value);
            return editor.commit();
        } catch (Throwable e) {
            return false;
        }

    }

    public static boolean putValue(String key, String value) {
        try {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(key, value);
            return editor.commit();
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getValue(String key, String defaultValue) {
        return preference.getString(key, defaultValue);
    }

    public static int getValue(String key, int defaultValue) {
        return preference.getInt(key, defaultValue);
    }
}
