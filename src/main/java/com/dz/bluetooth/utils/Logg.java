/*
 * Logs error and info messages through Android's Log, always under the one fixed tag "Logg".
 */
package com.dz.bluetooth.utils;

import android.util.Log;

public class Logg {
    private static final String TAG = "Logg";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
