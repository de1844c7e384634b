/*
 * Receives the final version, date and update flag of one update check.
 */
package com.lorronia.stickermaker.update;

import android.content.pm.PackageInfo;

public interface ResultCallback {
    void onResult(PackageInfo packageInfo, String version, String date, boolean updateAvailable);
}
