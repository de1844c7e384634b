/*
 * Smoke run of the main screen. It builds MainActivity through its full start cycle and waits
 * until the pack list inside the pager has rows. It then prints each tab label and each visible
 * pack's title, publisher and size, and draws the window into a PNG.
 */
package com.lorronia.stickermaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorronia.stickermaker.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as Android would, prints what the main screen shows and writes a
 * screenshot of it to target/main-screen.png. The start command in README.md runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Has to run before buildActivity, because the activity reads the native library path and
        // the store address while it starts.
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list lives inside the view pager and may not exist yet; the wait ends once it has at
        // least one child.
        Host.runUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.viewPager).findViewById(R.id.packRecyclerView);
            return list != null && list.getChildCount() > 0;
        });
        RecyclerView packList = activity.findViewById(R.id.viewPager).findViewById(R.id.packRecyclerView);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        // Only rows currently laid out are children, so packs scrolled off screen are not printed.
        for (int i = 0; i < packList.getChildCount(); i++) {
            View row = packList.getChildAt(i);
            System.out.println("Pack: " + text(row, R.id.sticker_pack_title) + " | "
                    + text(row, R.id.sticker_pack_publisher) + " | " + text(row, R.id.sticker_pack_filesize));
        }

        View screen = activity.getWindow().getDecorView();
        // setup has already measured the decor view, so the bitmap has the configured screen size:
        // 360 × 640 dp at xhdpi gives 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static CharSequence text(View row, int id) {
        // Each id must name a TextView inside the row; any other view type makes the cast throw.
        return ((TextView) row.findViewById(id)).getText();
    }
}
