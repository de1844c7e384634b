package com.lorronia.stickermaker.update;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * This class compare the installed app version against the latest
 * version number available on the Google Play Store.
 */
public class UpdateChecker implements UpdateListener, VersionResultHandler {

    private Context context;
    private UpdateListener listener;
    private VersionResultHandler resultHandler;

    /**
     * Constructs a new UpdateChecker with default values.
     *
     * @param context The current Context
     */
    public UpdateChecker(Context context) {
        // The checker acts as its own listener and result handler, so results flow from the task,
        // through this object, to resultCallback.
        this.context = context;
        this.listener = this;
        this.resultHandler = this;
    }

    /**
     * Begin Async task via jSoup to fetch app version from the Play Store
     */
    public void checkForUpdate(PackageInfo packageInfo, ResultCallback resultCallback) {
        // Runs as an AsyncTask, so the listener is called on the main thread from onPostExecute.
        // No parameters are used.
        new PlayStoreVersionTask(listener, packageInfo, resultCallback).execute();
    }

    /**
     * Handle the app version returned from the Play Store.
     *
     * @param newestVersion String holding version number of newest version on the Play Store
     */
    @Override
    public void onVersionResult(PackageInfo packageInfo, String newestVersion, String date, final ResultCallback resultCallback) {
        // A newer store version reports true. Anything else, including an equal version, reports
        // false.
        if (VersionComparator.isUpdateAvailable(context, packageInfo, newestVersion, date))
            resultHandler.onNewerVersion(packageInfo, newestVersion, date, resultCallback);
        else
            resultHandler.onSameVersion(packageInfo, newestVersion, date, resultCallback);
    }

    /**
     * App is up to date
     */
    @Override
    public void onUpToDate(PackageInfo packageInfo, final ResultCallback resultCallback) {
        resultHandler.handleUpToDate(packageInfo, resultCallback);
    }

    /**
     * Unable to retrieve version from the Play Store; possible network error
     */
    @Override
    public void onNetworkError(PackageInfo packageInfo, final ResultCallback resultCallback) {
        resultHandler.handleNetworkError(packageInfo, resultCallback);
    }

    /**
     * App not yet published on Play Store
     */
    @Override
    public void onUnpublished(PackageInfo packageInfo, final ResultCallback resultCallback) {
        resultHandler.handleUnpublished(packageInfo, resultCallback);
    }

    /**
     * Version information on the Play Store page could not be parsed
     */
    @Override
    public void onStoreError(PackageInfo packageInfo, final ResultCallback resultCallback) {
        resultHandler.handleStoreError(packageInfo, resultCallback);
    }

    @Override
    public void onNewerVersion(PackageInfo packageInfo, String newestVersion, String date, final ResultCallback resultCallback) {
        resultCallback.onResult(packageInfo, newestVersion, date, true);
    }

    @Override
    public void onSameVersion(PackageInfo packageInfo, String version, String date, final ResultCallback resultCallback) {
        resultCallback.onResult(packageInfo, version, date, false);
    }

    /**
     * No callback is made here, so the caller's resultCallback receives nothing for this status.
     */
    @Override
    public void handleUpToDate(PackageInfo packageInfo, final ResultCallback resultCallback) {
    }

    @Override
    public void handleNetworkError(PackageInfo packageInfo, final ResultCallback resultCallback) {
        // Error outcomes report an empty version and put the error name in the date argument.
        // Callers must check for "NetworkError", "Unpublished" or "StoreError" before treating it
        // as a date.
        resultCallback.onResult(packageInfo, "", "NetworkError", false);
    }

    @Override
    public void handleUnpublished(PackageInfo packageInfo, final ResultCallback resultCallback) {
        resultCallback.onResult(packageInfo, "", "Unpublished", false);

    }

    @Override
    public void handleStoreError(PackageInfo packageInfo, final ResultCallback resultCallback) {
        resultCallback.onResult(packageInfo, "", "StoreError", false);
    }
}
