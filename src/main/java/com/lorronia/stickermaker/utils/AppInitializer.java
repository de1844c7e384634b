/*
 * Static helpers for the whole app. initialize, run with the Application, sets up Hawk storage and
 * records the screen size in AppConstants. The other helpers open the store listing or the app's
 * system settings, ask BaseApplication whether the network is up, and rotate a bitmap.
 */
package com.lorronia.stickermaker.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lorronia.stickermaker.application.BaseApplication;
import com.orhanobut.hawk.Hawk;

/**
 * Start-up work and small app-wide actions.
 */
public class AppInitializer {

    public static void initialize(Application application) {
        // Hawk reads and writes elsewhere depend on this build having run first.
        Hawk.init(application).build();
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // Saved in pixels once, from the display metrics at the time of the call; a later rotation
        // does not update them.
        AppConstants.screenWidth = metrics.widthPixels;
        AppConstants.screenHeight = metrics.heightPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Casts the application context, which throws ClassCastException if the app's Application
        // is not a BaseApplication.
        return ((BaseApplication) context.getApplicationContext()).isNetworkAvailable();
    }

    /**
     * Opens this app's store listing.
     */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // NEW_TASK lets this start from any context, including a non-activity one, where starting
        // without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUpdatePage(Context context) {
        openPlayStore(context);
    }

    /**
     * Opens the app's system settings; the result comes back under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The outcome comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the bitmap turned 90 degrees clockwise.
     */
    public static Bitmap rotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // With a 90-degree turn, width and height swap, so a 400 × 300 bitmap becomes 300 × 400;
        // filter true smooths the result, and a new bitmap is returned.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
