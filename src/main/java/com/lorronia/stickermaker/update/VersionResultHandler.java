/*
 * Second stage of an update check. UpdateChecker implements it and calls it after comparing
 * versions or receiving a failure status, and each method decides what, if anything, is passed on
 * to the ResultCallback.
 */
package com.lorronia.stickermaker.update;

import android.content.pm.PackageInfo;

interface VersionResultHandler {
    void onNewerVersion(PackageInfo packageInfo, String version, String date, final ResultCallback resultCallback);
    void onSameVersion(PackageInfo packageInfo, String version, String date, final ResultCallback resultCallback);
    void handleUpToDate(PackageInfo packageInfo, final ResultCallback resultCallback);
    void handleNetworkError(PackageInfo packageInfo, final ResultCallback resultCallback);
    void handleUnpublished(PackageInfo packageInfo, final ResultCallback resultCallback);
    void handleStoreError(PackageInfo packageInfo, final ResultCallback resultCallback);
}
