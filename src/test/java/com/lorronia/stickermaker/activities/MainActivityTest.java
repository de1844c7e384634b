package com.lorronia.stickermaker.activities;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.fragments.DefaultStickerFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
        assertEquals("3 stickers", ((TextView) list.getChildAt(1).findViewById(R.id.sticker_pack_filesize)).getText());
    }
}
