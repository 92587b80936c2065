/*
 * Reads a string from the app's default shared preferences, giving an empty string when the key is
 * absent.
 */
package com.example.appstore.appstore.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SpUtils {
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
