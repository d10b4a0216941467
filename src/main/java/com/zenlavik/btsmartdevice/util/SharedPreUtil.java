package com.zenlavik.btsmartdevice.util;

import android.content.Context;

public class SharedPreUtil {

    /** The text kept under key in the preference file name, "" when none is kept. */
    public static String readPre(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePre(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
