package com.lorronia.stickermaker.utils;

import android.graphics.Bitmap;

import com.google.webp.libwebp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WebpUtils {

    public static byte[] encodeWebp(Bitmap btmp, int quality) {

        // The stride below counts 4 bytes per pixel. That matches this buffer only for a 4-byte
        // format such as ARGB_8888.
        ByteBuffer byteBuffer = ByteBuffer.allocate(btmp.getByteCount());
        btmp.copyPixelsToBuffer(byteBuffer);
        byte[] pixelvalue = byteBuffer.array();
        int width = btmp.getWidth();
        int height = btmp.getHeight();
        // For example, a width of 512 gives 2048 bytes per row.
        int sizeOfstride = width * 4;
        int count;
        byte[] dummy = new byte[3];
        // Reverse the first three bytes of every pixel (RGBA to BGRA order)
        for (count = 0; count < height; ++count) {
            for (int count2 = 0; count2 < sizeOfstride; count2 = count2 + 4) {
                for (int count4 = 0; count4 < 3; ++count4) {
                    dummy[count4] = (byte) pixelvalue[count * sizeOfstride + count2 + count4];
                }
                for (int count4 = 0; count4 < 3; ++count4) {
                    pixelvalue[count * sizeOfstride + count2 + 2 - count4] = dummy[count4];
                }

            }

        }

        // Quality is passed through unchanged; libwebp's simple encoder accepts 0 to 100. The
        // result is the encoded WebP bytes.
        byte[] output = libwebp.WebPEncodeBGRA(pixelvalue, width, height, sizeOfstride, quality);

        return output;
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
