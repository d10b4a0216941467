/*
 * Loads RxWatchDial-lib at class init and exposes its native watchFaceMakeBin.
 */
package com.rd.rxwatchdial.natives;

public class RxWatchDialNative {
    static {
        System.loadLibrary("RxWatchDial-lib");
    }

    public native static byte[] watchFaceMakeBin(String fileName);
}
