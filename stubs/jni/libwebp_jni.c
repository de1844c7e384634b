/*
 * Stand-in for libwebp's Android JNI binding, which no registry serves: the native side of
 * com.google.webp.libwebp.WebPEncodeBGRA, encoding with Debian's libwebp. Built by the pom into
 * target/native/libwebp.so, the name System.loadLibrary("webp") looks for.
 */
#include <jni.h>
#include <webp/encode.h>

JNIEXPORT jbyteArray JNICALL
Java_com_google_webp_libwebp_WebPEncodeBGRA(JNIEnv *env, jclass clazz, jbyteArray bgra,
                                            jint width, jint height, jint stride, jfloat quality) {
    jbyte *pixels = (*env)->GetByteArrayElements(env, bgra, NULL);
    uint8_t *output = NULL;
    size_t size = WebPEncodeBGRA((const uint8_t *) pixels, width, height, stride, quality, &output);
    (*env)->ReleaseByteArrayElements(env, bgra, pixels, JNI_ABORT);
    if (size == 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                         "WebPEncodeBGRA failed");
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) size);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (const jbyte *) output);
    WebPFree(output);
    return result;
}
