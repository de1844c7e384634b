/*
 * Test-side setup for running the app under Robolectric. prepare fills in values the app reads
 * while it starts, so it must run before the activity is built. runUntil keeps the main looper
 * turning while waiting for results posted from background threads.
 */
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
     * when MainActivity initializes Fresco. MainActivity's update check is pointed at this
     * machine, where nothing answers on the discard port, so it ends at once as it does offline
     * and never reaches the store; a test that serves a store page sets its own address.
     */
    public static void prepare() {
        // The path is resolved against the directory the tests are started from.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File("target/native").getAbsolutePath();
        System.setProperty("stickermaker.store.url", "http://localhost:9/store?id=");
    }

    /**
     * Runs the main looper until the condition holds, so that AsyncTask work on its background
     * threads can finish and post its result.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of wall-clock time, checking about every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers anything already posted, so a condition that already holds
            // returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The pause gives background threads time to run between looper passes.
            Thread.sleep(20);
        }
    }
}
