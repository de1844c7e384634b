package com.lorronia.stickermaker.update;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lorronia.stickermaker.utils.DateFormatUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Async call to jSoup API to fetch version of newly published app on the Play Store
 * <p>
 * Returns status codes which are then parsed:
 * 0 - Success
 * 1 - App up to date
 * 2 - Network error
 * 3 - App not published
 * 4 - Parser error store version
 */
class PlayStoreVersionTask extends AsyncTask<String, Void, Integer> {

    /**
     * Status codes passed from doInBackground to reportStatus, with the values listed in the class
     * comment.
     */
    private final int statusSuccess = 0;
    private final int statusOutdated = 1;
    private final int statusNetworkError = 2;
    private final int statusUnpublished = 3;
    private final int statusStoreError = 4;
    private PackageInfo packageInfo;
    private String storeVersion;
    private String storeDate;
    private UpdateListener listener;
    private ResultCallback resultCallback;

    /**
     * Async task initialization requires a reference to the UpdateListener used in UpdateChecker
     * as well as to the PackageInfo of the current app
     *
     * @param listener     the UpdateListener used in the UpdateChecker
     * @param packageInfo  public info on the app package
     * @param resultCallback interface receiving the result
     */
    public PlayStoreVersionTask(UpdateListener listener, PackageInfo packageInfo, ResultCallback resultCallback) {
        this.listener = listener;
        this.packageInfo = packageInfo;
        this.resultCallback = resultCallback;
    }

    /**
     * Begins Async call to the Play Store to check the newest version of this installed app
     *
     * @param params none passed in
     * @return an Integer containing a status code
     */
    @Override
    protected Integer doInBackground(String... params) {
        Integer status;

        try {
            // Relies on the store page's HTML layout: the parent of each label div holds the value
            // in its first span.
            Document doc = Jsoup.connect(System.getProperty("stickermaker.store.url", "https://play.google.com/store/apps/details?id=") + packageInfo.packageName).get();
            Elements updates = doc.getElementsByTag("div");
            // One-element arrays let the lambda below write results, since captured locals must be
            // effectively final.
            Element[] updated = new Element[1];
            Element[] currentVersion = new Element[1];
            int[] count = {0};

            // Streams need API 24, so older devices use a plain loop that stops once both labels
            // are found.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (Element element : updates) {
                    if (element.text().equalsIgnoreCase("updated")) {
                        updated[0] = element.parent();
                        count[0]++;
                    }
                    if (element.text().equalsIgnoreCase("current version")) {
                        currentVersion[0] = element.parent();
                        count[0]++;
                    }
                    if (count[0] == 2)
                        break;
                }

            } else {
                updates.parallelStream().forEach(ele -> {
                    if (ele.text().equalsIgnoreCase("updated")) {
                        updated[0] = ele.parent();
                        count[0]++;
                    }
                    if (ele.text().equalsIgnoreCase("current version")) {
                        currentVersion[0] = ele.parent();
                        count[0]++;
                    }
                    if (count[0] == 2)
                        return;
                });
            }

            // The first span under each label's parent holds the value: the update date and the
            // version text.
            String buildDate = updated[0].getElementsByTag("span").get(0).text();
            storeVersion = currentVersion[0].getElementsByTag("span").get(0).text();

            // storeDate stays null when no date text was found.
            if (buildDate != null)
                storeDate = DateFormatUtils.formatShortDate(buildDate);

            // A missing version counts as unpublished.
            if (storeVersion == null)
                status = statusUnpublished;
            else {
                if (storeDate == null)
                    status = statusStoreError;
                else if (storeDate != null)
                    status = statusSuccess;
                else if (storeVersion != null) {
                    if (isVersionFormat(storeVersion))
                        status = statusSuccess;
                    else
                        status = statusStoreError;
                } else
                    status = statusSuccess;
            }

        } catch (UnknownHostException e) {
            status = statusNetworkError;
        } catch (HttpStatusException e) {
            // HttpStatusException extends IOException, so it must be caught first. A non-success
            // HTTP response, such as for a missing listing, is reported as unpublished.
            status = statusUnpublished;
        } catch (IOException e) {
            status = statusNetworkError;
        } catch (NullPointerException | IndexOutOfBoundsException | IllegalArgumentException e) {
            // A page without a label, without the span beside it or with a date that
            // DateFormatUtils cannot read is a page this parser does not know.
            status = statusStoreError;
        }
        return status;
    }

    /**
     * Reports the status code after finishing the Async task
     *
     * @param status the result of the doInBackground task
     */
    @Override
    protected void onPostExecute(Integer status) {
        reportStatus(status);
    }

    /**
     * Returns the status code to the to the UpdateListener in UpdateChecker
     *
     * @param status the result of the doInBackground task
     */
    protected void reportStatus(Integer status) {
        // Handle the result
        if (status == statusSuccess) {
            if (!TextUtils.isEmpty(storeVersion)) {
                try {
                    // The version is passed on only if it parses as an integer once the dots are
                    // removed, e.g. "1.2.10" gives 1210. An empty or non-numeric version is
                    // replaced by "0".
                    Integer.parseInt(storeVersion.replace(".", ""));
                    listener.onVersionResult(packageInfo, storeVersion, storeDate, resultCallback);
                } catch (NumberFormatException e) {
                    listener.onVersionResult(packageInfo, "0", storeDate, resultCallback);
                }
            } else {
                listener.onVersionResult(packageInfo, "0", storeDate, resultCallback);
            }
        } else if (status == statusNetworkError) {
            listener.onNetworkError(packageInfo, resultCallback);
        } else if (status == statusOutdated) {
            listener.onUpToDate(packageInfo, resultCallback);
        } else if (status == statusUnpublished) {
            listener.onUnpublished(packageInfo, resultCallback);
        } else if (status == statusStoreError) {
            listener.onStoreError(packageInfo, resultCallback);
        }
    }

    /**
     * Matches exactly five characters with a digit in the middle, e.g. "1.2.3".
     */
    private boolean isVersionFormat(String version) {
        return version.matches("..[0-9]..");
    }
}
