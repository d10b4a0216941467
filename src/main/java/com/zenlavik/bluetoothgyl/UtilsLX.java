/*
 * Joins two byte arrays into a new one; it builds frame headers, payloads and received buffers.
 */
package com.zenlavik.bluetoothgyl;

public class UtilsLX {

    /** a followed by b. */
    public static byte[] arraycat(byte[] a, byte[] b) {
        // Neither input is changed.
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
