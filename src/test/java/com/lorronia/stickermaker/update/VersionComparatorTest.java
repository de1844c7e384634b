/*
 * Tests VersionComparator.isUpdateAvailable through two helpers that each build a bare PackageInfo
 * under Robolectric's application Context. The first helper compares an installed versionName with
 * a store version and passes no store date. The second helper pins the installed version to "1.0"
 * and passes a store version with no digits, so the answer must come from the install time weighed
 * against a store date.
 */
package com.lorronia.stickermaker.update;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionComparatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passing null as the store date leaves only the two version strings to decide the result.
     */
    private boolean newer(String installed, String store) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.versionName = installed;
        return VersionComparator.isUpdateAvailable(context, packageInfo, store, null);
    }

    private boolean newerByDate(String installedOn, String storeDate) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.versionName = "1.0";
        // The pattern matches the test's date strings: "01 Nov 2026" becomes the epoch
        // milliseconds of that day's midnight in the default time zone.
        packageInfo.lastUpdateTime = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).parse(installedOn).getTime();
        return VersionComparator.isUpdateAvailable(context, packageInfo, "Varies with device", storeDate);
    }

    @Test
    public void comparesSegmentedVersions() {
        assertTrue(newer("1.9", "2.0"));
        // This expects an update, so segments are compared as numbers rather than text: 10 > 9,
        // although "10" sorts before "9" as a string.
        assertTrue(newer("1.9", "1.10"));
        // The store version has one more segment than the installed one, and that counts as newer.
        assertTrue(newer("1.0", "1.0.1"));
        assertFalse(newer("1.10", "1.9"));
        assertFalse(newer("1.0.1", "1.0"));
        assertFalse(newer("3.0.0", "2.10.0"));
        assertFalse(newer("1.0", "1.0"));
        // Suffixes that differ only in letter case must not report an update.
        assertFalse(newer("1.0-beta", "1.0-BETA"));
    }

    @Test
    public void fallsBackToTheBuildDateWithoutANumericVersion() throws Exception {
        // The store date falls after the install date, so an update is reported; the next line
        // swaps the dates and expects none.
        assertTrue(newerByDate("01 Nov 2026", "05 Dec 2026"));
        assertFalse(newerByDate("05 Dec 2026", "01 Nov 2026"));
    }
}
