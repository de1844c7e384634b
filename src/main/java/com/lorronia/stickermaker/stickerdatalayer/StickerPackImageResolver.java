/*
 * Turns the listing of the folder filesDir/<identifier> into one number, returned as text, built
 * from each file's name hash, length and modification time.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/**
 * Derives a pack's image data version from its image files, so it changes whenever a file in the
 * pack's folder is added, replaced or removed.
 */
public class StickerPackImageResolver {

    public static String resolveImageDataVersion(Context context, String identifier) {
        File[] files = new File(context.getFilesDir(), identifier).listFiles();
        long version = 0;
        if (files != null) {
            // Sorting by path makes the result independent of the order listFiles returns. A
            // missing folder makes listFiles return null, and the result is then "0".
            Arrays.sort(files);
            for (File file : files) {
                // The sum can wrap past Long.MAX_VALUE; it only has to differ when the files
                // differ.
                version = 31 * version + file.getName().hashCode() + file.length() + file.lastModified();
            }
        }
        return String.valueOf(version);
    }
}
