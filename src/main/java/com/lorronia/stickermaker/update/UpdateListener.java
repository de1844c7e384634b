/*
 * Receives the parsed outcome of a store page lookup: a version and date on success, or one of
 * four status events, each carrying the callback that must be answered.
 */
package com.lorronia.stickermaker.update;

import android.content.pm.PackageInfo;

public interface UpdateListener {
    void onVersionResult(PackageInfo packageInfo, String version, String date, final ResultCallback resultCallback);
    void onUpToDate(PackageInfo packageInfo, final ResultCallback resultCallback);
    void onNetworkError(PackageInfo packageInfo, final ResultCallback resultCallback);
    void onUnpublished(PackageInfo packageInfo, final ResultCallback resultCallback);
    void onStoreError(PackageInfo packageInfo, final ResultCallback resultCallback);

}
