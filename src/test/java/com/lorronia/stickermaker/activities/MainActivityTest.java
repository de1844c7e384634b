/*
 * Robolectric checks of MainActivity's first start. The first test covers the two tabs and the
 * bundled pack list. The second covers copying the bundled sticker images into the files folder: a
 * failed first copy is retried on a later start, and the STORE_ASSET_IMAGES preference turns true
 * only once a copy succeeds.
 */
package com.lorronia.stickermaker.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.datalayers.storage.AppPref;
import com.lorronia.stickermaker.fragments.DefaultStickerFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void startsWithBothTabsAndTheBundledPacksListed() throws Exception {
        MainActivity activity = DefaultStickerFragmentTest.startMainScreen().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("All Stickers", tabs.getTabAt(0).getText());
        assertEquals("My Stickers", tabs.getTabAt(1).getText());
        RecyclerView list = DefaultStickerFragmentTest.list(activity);
        assertEquals("Basic Shapes", ((TextView) list.getChildAt(0).findViewById(R.id.sticker_pack_title)).getText());
        assertEquals("Bright Shapes", ((TextView) list.getChildAt(1).findViewById(R.id.sticker_pack_title)).getText());
        // The second pack's size line counts its stickers, three here.
        assertEquals("3 stickers", ((TextView) list.getChildAt(1).findViewById(R.id.sticker_pack_filesize)).getText());
    }

    @Test
    public void aFirstCopyThatFailsIsDoneAgainOnTheNextStart() throws Exception {
        // A folder where the first sticker is to be copied makes that file's copy fail.
        File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1/1.webp");
        // mkdirs makes 1/1.webp a directory, so writing a file at that path fails.
        blocker.mkdirs();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the pager has an adapter before the preference is read.
        Host.runUntil(() -> ((ViewPager) first.findViewById(R.id.viewPager)).getAdapter() != null);
        AppPref pref = AppPref.getInstance(first);
        // The flag stays false after the failed copy, and that is what makes the next start try
        // again.
        assertFalse(pref.getValue("STORE_ASSET_IMAGES", false));

        // With the blocking folder gone, the second start can copy the file.
        blocker.delete();
        DefaultStickerFragmentTest.startMainScreen();

        // This is the same path as the blocker, now a regular file written by the retried copy.
        assertTrue(new File(blocker.getParentFile(), "1.webp").isFile());
        assertTrue(pref.getValue("STORE_ASSET_IMAGES", false));
    }
}
