package com.lorronia.stickermaker;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android gives the app and Robolectric, its host here, leaves to the caller.
 */
public final class Host {

    private Host() {
    }

    /**
     * Android points nativeLibraryDir at the app's native libraries; Fresco's SoLoader reads it
     * when MainActivity initializes Fresco.
     */
    public static void prepare() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File("target/native").getAbsolutePath();
    }

    /**
     * Runs the main looper until the condition holds, so that AsyncTask work on its background
     * threads can finish and post its result.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
