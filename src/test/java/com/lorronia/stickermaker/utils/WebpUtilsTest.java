/*
 * Encodes a grey 5×3 bitmap to WebP with WebpUtils and decodes the bytes with BitmapFactory. It
 * then checks that every pixel's red, green and blue stay within 8 of the starting value of 100,
 * which allows for lossy drift.
 */
package com.lorronia.stickermaker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebpUtilsTest {

    @Test
    public void keepsTheColoursOfRowsWhoseWidthIsNoMultipleOfFour() {
        // The test targets a width of 5, which is no multiple of four. Any row misalignment there
        // would move colours between pixels of later rows.
        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        // Grey, since Robolectric's host keeps pixels in BGRA order where Android keeps RGBA.
        bitmap.eraseColor(Color.rgb(100, 100, 100));

        byte[] webp = WebpUtils.encodeWebp(bitmap, 100);

        Bitmap decoded = BitmapFactory.decodeByteArray(webp, 0, webp.length);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 3; y++) {
                int pixel = decoded.getPixel(x, y);
                // The message gives the failing coordinates and the pixel in hex.
                assertTrue("pixel " + x + "," + y + " is " + Integer.toHexString(pixel),
                        Math.abs(Color.red(pixel) - 100) < 8 && Math.abs(Color.green(pixel) - 100) < 8
                                && Math.abs(Color.blue(pixel) - 100) < 8);
            }
        }
    }
}
