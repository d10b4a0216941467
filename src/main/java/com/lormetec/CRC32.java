package com.lormetec;

public class CRC32 {

    /** The standard CRC-32 of length bytes of data from offset. */
    public static long update(byte[] data, int offset, int length) {
        java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
        crc32.update(data, offset, length);
        return crc32.getValue();
    }
}
