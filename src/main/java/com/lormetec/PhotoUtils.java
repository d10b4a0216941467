/*
 * Turns a content URI into a Bitmap through the activity's content resolver.
 */
package com.lormetec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {

    /** The image at uri, or null when it can't be read. */
    public static Bitmap uriFromBitmap(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The stream is closed after decoding; openInputStream may give null, and then the result
        // is null too.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            // Unreadable or forbidden URIs end here instead of throwing to the caller.
            return null;
        }
    }
}
