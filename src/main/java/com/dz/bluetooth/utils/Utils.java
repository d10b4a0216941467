/*
 * Gives a byte array's hex text by handing it to this package's UtilsLX.
 */
package com.dz.bluetooth.utils;

public class Utils {

    public static String bytesToHexString(byte[] bytes) {
        return UtilsLX.bytesToHexString(bytes);
    }
}
