/*
 * Checks that StickerPackImageResolver.resolveImageDataVersion returns a stable string for a pack
 * folder while its files are unchanged, and a different string once a file is added. Folder 4 gets
 * a one-byte tray and is read twice to show stability. A two-byte 1.webp is then added and the
 * version must change.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class StickerPackImageResolverTest {

    @Test
    public void versionChangesOnlyWhenThePackFilesChange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "4");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "0.png"))) {
            out.write(1);
        }
        String before = StickerPackImageResolver.resolveImageDataVersion(context, "4");
        assertEquals(before, StickerPackImageResolver.resolveImageDataVersion(context, "4"));

        try (FileOutputStream out = new FileOutputStream(new File(folder, "1.webp"))) {
            out.write(new byte[]{1, 2});
        }

        assertNotEquals(before, StickerPackImageResolver.resolveImageDataVersion(context, "4"));
    }
}
