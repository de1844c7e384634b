package com.lorronia.stickermaker.utils;

import android.graphics.Bitmap;

import com.google.webp.libwebp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WebpUtils {

    public static byte[] encodeWebp(Bitmap bitmap, int quality) {

        // The stride below counts 4 bytes per pixel. That matches this buffer only for a 4-byte
        // format such as ARGB_8888.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] pixels = byteBuffer.array();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, a width of 512 gives 2048 bytes per row.
        int stride = width * 4;
        byte[] pixel = new byte[3];
        // Reverse the first three bytes of every pixel (RGBA to BGRA order)
        for (int row = 0; row < height; ++row) {
            for (int offset = 0; offset < stride; offset = offset + 4) {
                for (int channel = 0; channel < 3; ++channel) {
                    pixel[channel] = pixels[row * stride + offset + channel];
                }
                for (int channel = 0; channel < 3; ++channel) {
                    pixels[row * stride + offset + 2 - channel] = pixel[channel];
                }

            }

        }

        // Quality is passed through unchanged; libwebp's simple encoder accepts 0 to 100. The
        // result is the encoded WebP bytes.
        return libwebp.WebPEncodeBGRA(pixels, width, height, stride, quality);
    }


    /**
     * Any existing file is overwritten. A failure to open or write the file is thrown to the
     * caller, and the stream is closed either way.
     */
    public static void writeBytesToFile(String fileName, byte[] bytes) throws IOException {
        File file = new File(fileName);
        try (BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(file))) {
            buffer.write(bytes);
            buffer.flush();
        }

    }


}
