package com.google.webp;

/**
 * Stand-in for libwebp's Android JNI binding, which no registry serves: the native method is
 * stubs/jni/libwebp_jni.c over Debian's libwebp, loaded as "webp".
 */
public class libwebp {

    static {
        System.loadLibrary("webp");
    }

    /**
     * Encodes BGRA pixels (stride bytes per row) as lossy WebP at quality 0 to 100.
     */
    public static native byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality);
}
