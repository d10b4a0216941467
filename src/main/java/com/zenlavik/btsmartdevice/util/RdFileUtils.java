/*
 * Static helpers that write files into a fixed directory built from packageName and re-encode
 * images as JPEG. Every method handles failures by printing the stack trace, so callers get no
 * error signal and may be left with a partial, empty or absent file.
 */
package com.zenlavik.btsmartdevice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class RdFileUtils {

    /**
     * Directory name placed after "data/data/" by both saveFile overloads.
     */
    private static String packageName = "com.dz.tiband.bdnotification";


    /**
     * Re-encodes the image at pullPng as JPEG at quality 80 into jpgPath. An image that can't be
     * decoded writes nothing; IO errors are only printed.
     */
    public static void convertToJpg(String pullPng, String jpgPath) {
        Bitmap pngBitmap = BitmapFactory.decodeFile(pullPng);
        if (pngBitmap == null) {
            return;
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpgPath))) {
            if (pngBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing file of that name with the given bytes; a null array fails inside
     * write, is caught, and leaves an empty file behind.
     */
    public static void saveFile(byte[] bytes, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            File file = new File("data/data/" + packageName, fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and closes fos as well, so the later
            // fos.close acts on an already closed FileOutputStream, which does nothing.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes the string with FileWriter, which truncates an existing file and uses the platform
     * default charset; the flush happens in finally, just before close.
     */
    public static void saveFile(String data, String fileName) {
        FileWriter fileWriter = null;
        try {
            File file = new File("data/data/" + packageName, fileName);
            fileWriter = new FileWriter(file);
            fileWriter.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
