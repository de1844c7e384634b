/*
 * Application subclass that saves itself in a static field when created, installs multidex
 * support, runs the app's initializer, and offers two helpers: a connectivity check and an int id
 * generator.
 */
package com.lorronia.stickermaker.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.lorronia.stickermaker.utils.AppInitializer;

import java.util.Date;
import java.util.Random;

public class BaseApplication extends MultiDexApplication {
    public static BaseApplication instance;
    public static boolean initialized = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppInitializer runs, so instance is already non-null during that call.
        instance = this;
        MultiDex.install(this);
        AppInitializer.initialize(this);
    }
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network gives false; a network that is still connecting counts as
            // available.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return false;
    }
    public int createUniqueId() {
        int uniqueId = 0;
        try {
            Date date = new Date();
            long timePart = date.getTime() / 1000;
            // Whole seconds since the epoch, kept in int range by the modulo; for example
            // 5,000,900 ms gives 5,000, so calls within the same second return the same value.
            uniqueId = (int) (timePart % Integer.MAX_VALUE);

        } catch (Exception e) {
            e.printStackTrace();
            Random random = new Random();
            // nextInt(8999) plus 10 gives a value from 10 to 9008.
            uniqueId = random.nextInt(9999 - 1000) + 10;
        }

        return uniqueId;
    }
}
