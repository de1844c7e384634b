/*
 * Mutable static state shared across the app: key names, the screen size that dialogs are sized
 * from, the current consent and a tab flag.
 */
package com.lorronia.stickermaker.utils;

import com.lorronia.stickermaker.datalayers.model.Consent;

public class AppConstants {
    public static String lastAppVersionName;
    public static String appDataFileSentName;
    public static String launchedFromNotifName;
    public static int screenWidth;
    public static int screenHeight;


    public static final String getStickerPacksKey() {
        return "KEY_STICKERPACKS";
    }

    public static Consent consent = null;
    public static boolean isAllStickersTab = false;


    static {
        adDataFileName = "adDataFile";
        appDataFileSentName = "appDataFileSent";
        lastAppVersionName = "lastAppVersion";
        launchedFromNotifName = "launchedFromNotif";

    }


    /**
     * The static block above assigns this field, and that is legal before its declaration. Adding
     * an initializer here would overwrite that value, because initializers run in textual order.
     */
    static String adDataFileName;
}
