/*
 * Checks how PlayStoreVersionTask reads a store page served by a LocalServer at the address in the
 * stickermaker.store.url property. It looks for the values in the spans beside the Updated and
 * Current Version labels and reports one outcome to an UpdateListener. The run helper records each
 * listener call as a short string, waits for the first and returns it. serve creates the server a
 * test uses, and tearDown clears the property and closes that server, so every test must call
 * serve.
 */
package com.lorronia.stickermaker.update;

import android.content.pm.PackageInfo;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreVersionTaskTest {
    private LocalServer server;

    @After
    public void tearDown() {
        System.clearProperty("stickermaker.store.url");
        server.close();
    }

    private String serve(int status, String body) throws Exception {
        server = new LocalServer(status, body);
        // The address ends in the query prefix id=, to which the package name is appended, as the
        // request recorded in UpdateCheckTest shows.
        return server.url("/store?id=");
    }

    /**
     * Runs the task against the store page at this address; returns the listener call it made.
     */
    private String run(String storeUrl) throws Exception {
        System.setProperty("stickermaker.store.url", storeUrl);
        List<String> calls = new ArrayList<>();
        UpdateListener listener = new UpdateListener() {
            @Override
            public void onVersionResult(PackageInfo packageInfo, String s, String date, ResultCallback resultCallback) {
                calls.add("version " + s + " " + date);
            }

            @Override
            public void onUpToDate(PackageInfo packageInfo, ResultCallback resultCallback) {
                calls.add("up to date");
            }

            @Override
            public void onNetworkError(PackageInfo packageInfo, ResultCallback resultCallback) {
                calls.add("network error");
            }

            @Override
            public void onUnpublished(PackageInfo packageInfo, ResultCallback resultCallback) {
                calls.add("unpublished");
            }

            @Override
            public void onStoreError(PackageInfo packageInfo, ResultCallback resultCallback) {
                calls.add("store error");
            }
        };
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.lorronia.stickermaker";
        // The third argument is passed as null. Host.runUntil then waits until the background task
        // has made at least one listener call.
        new PlayStoreVersionTask(listener, packageInfo, null).execute();
        Host.runUntil(() -> !calls.isEmpty());
        return calls.get(0);
    }

    private static String page(String version) {
        // Each value sits in a span right after the div holding its label, the layout the task
        // searches for.
        return "<div><div>Updated</div><span>Dec 5, 2026</span></div>"
                + "<div><div>Current Version</div><span>" + version + "</span></div>";
    }

    @Test
    public void readsTheVersionAndDateBesideTheirLabels() throws Exception {
        // The month-name date from the page is reported as a two-digit day, short month and year.
        assertEquals("version 2.3.1 05 Dec 2026", run(serve(200, page("2.3.1"))));
    }

    @Test
    public void nonNumericVersionIsReportedAsZero() throws Exception {
        // A version text that is not numeric is reported as 0 rather than as a store error.
        assertEquals("version 0 05 Dec 2026", run(serve(200, page("Varies with device"))));
    }

    @Test
    public void pageWithoutTheLabelsOrWithAnUnreadableDateIsAStoreError() throws Exception {
        assertEquals("store error", run(serve(200, "<div><div>About this app</div><span>Stickers</span></div>")));
        // The first server is closed here because serve replaces the field and tearDown closes
        // only the last server.
        server.close();
        // A date in a French form cannot be parsed, so the page is a store error even though its
        // version is readable.
        assertEquals("store error", run(serve(200, page("2.3.1").replace("Dec 5, 2026", "5 déc. 2026"))));
    }
}
