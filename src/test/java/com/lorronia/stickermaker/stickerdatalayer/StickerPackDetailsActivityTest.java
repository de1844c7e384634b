/*
 * Checks that StickerPackDetailsActivity shows the pack passed in its launching intent: the
 * toolbar title, the publisher, one grid cell per sticker, and the tray and sticker images. The
 * bundled asset folder 2 is first copied into the app's files folder under the same identifier, so
 * the images have files to load. The test then waits for the drawables before asserting.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {

    @Test
    public void showsThePackItWasGiven() throws Exception {
        // Files.copy refuses an existing target, which this copy relies on starting from an empty
        // files folder for every test.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2");
        folder.mkdirs();
        for (String name : new String[]{"0.png", "1.webp", "2.webp"}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("2/" + name)) {
                Files.copy(in, new File(folder, name).toPath());
            }
        }
        StickerPack pack = new StickerPack("2", "Bright Shapes", "Sticker Maker", "0.png", "", "", "", "", "");
        pack.setStickers(new ArrayList<>(Arrays.asList(new StickerEntry("1.webp", new ArrayList<>()),
                new StickerEntry("2.webp", new ArrayList<>()))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerPackDetailsActivity.class)
                .putExtra("sticker_pack", pack).putExtra("show_up_button", true);

        StickerPackDetailsActivity activity = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        GridLayout grid = activity.findViewById(R.id.stickerGrid);
        // Images load after setup returns, so the test waits for both the tray drawable and the
        // last grid cell's drawable.
        Host.runUntil(() -> ((ImageView) activity.findViewById(R.id.ivTrayIcon)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null);

        assertEquals("Bright Shapes", ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText());
        assertEquals("Sticker Maker", ((TextView) activity.findViewById(R.id.sticker_pack_publisher)).getText());
        // Two sticker entries were given, so the grid has exactly two cells.
        assertEquals(2, grid.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivEnd).getVisibility());
    }
}
