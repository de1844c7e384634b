/*
 * Checks UpdateChecker against a LocalServer serving a store page. Opening the main screen with a
 * newer store version must show the update dialog. A direct checkForUpdate call must pass the
 * store version, a date or status text and an update-available flag to its callback. serve points
 * the stickermaker.store.url property at the server; tearDown clears the property and closes the
 * server if one was made.
 */
package com.lorronia.stickermaker.update;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.LocalServer;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.activities.MainActivity;
import com.lorronia.stickermaker.fragments.DefaultStickerFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private LocalServer server;

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        System.clearProperty("stickermaker.store.url");
        if (server != null) {
            server.close();
        }
    }

    private static String storePage(String version) {
        return "<html><body><div><div>Updated</div><span>Dec 5, 2026</span></div>"
                + "<div><div>Current Version</div><span>" + version + "</span></div></body></html>";
    }

    private void serve(int status, String body) throws Exception {
        server = new LocalServer(status, body);
        System.setProperty("stickermaker.store.url", server.url("/store?id="));
    }

    /**
     * Runs the check as MainActivity does and returns what reached the callback.
     */
    private List<Object> check(String installedVersion) throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.lorronia.stickermaker";
        installed.versionName = installedVersion;
        List<Object> result = new ArrayList<>();
        // The callback's version, date and flag are kept in that order, so index 1 is the date or
        // status text and index 2 is the flag.
        new UpdateChecker(RuntimeEnvironment.getApplication()).checkForUpdate(installed,
                (packageInfo, version, date, updateAvailable) -> {
                    result.add(version);
                    result.add(date);
                    result.add(updateAvailable);
                });
        Host.runUntil(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void newerStoreVersionOpensTheUpdateDialog() throws Exception {
        serve(200, storePage("1.1"));

        MainActivity activity = DefaultStickerFragmentTest.startMainScreen().get();
        // The check runs in the background after the screen starts, so the test waits for a dialog
        // to be shown.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version: 1.1", ((TextView) dialog.findViewById(R.id.tvAppVersion)).getText().toString());
        // The package name is appended to the configured address as the id query value.
        assertEquals("GET /store?id=com.lorronia.stickermaker ", server.requests.get(0));
        // The dialog width is nine tenths of the screen width in integer pixels; a 1080-pixel
        // screen gives 1080 * 9 / 10 = 972.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                dialog.getWindow().getAttributes().width);
    }

    @Test
    public void sameOrOlderStoreVersionIsNoUpdate() throws Exception {
        serve(200, storePage("1.0"));
        // An equal installed version and an installed version above the store's both give no
        // update.
        assertEquals(false, check("1.0").get(2));
        assertEquals(false, check("1.2").get(2));
    }

    @Test
    public void missingListingAndUnreachableServerReachTheCallback() throws Exception {
        serve(404, "not found");
        // A 404 is reported as Unpublished in the date slot. Once the server is closed the request
        // cannot connect, and NetworkError is reported there instead.
        assertEquals("Unpublished", check("1.0").get(1));

        server.close();
        assertEquals("NetworkError", check("1.0").get(1));
    }
}
