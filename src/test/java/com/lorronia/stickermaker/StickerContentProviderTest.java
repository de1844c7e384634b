/*
 * Drives the sticker content provider both through the app's ContentResolver and directly. It
 * checks that the provider serves the bundled packs when AppConstants.isAllStickersTab is set and
 * the packs stored in Hawk otherwise. It also checks that file opening stays inside the files
 * folder and admits only images, that each route gives its MIME type, and that writes throw. The
 * static isAllStickersTab flag is shared between tests, so tearDown clears it after each one.
 */
package com.lorronia.stickermaker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorronia.stickermaker.stickerdatalayer.StickerEntry;
import com.lorronia.stickermaker.stickerdatalayer.StickerPack;
import com.lorronia.stickermaker.utils.AppConstants;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://com.lorronia.stickermaker.stickercontentprovider/" + path);
    }

    @After
    public void tearDown() {
        // Resets the static flag so that a test which sets it does not leak bundled-pack mode into
        // the next test.
        AppConstants.isAllStickersTab = false;
    }

    private static void storePack() {
        // Pack 77 has tray icon 0.png and one sticker, 1.webp, tagged with emojis a and b; it is
        // saved under the sticker packs key that the provider reads from.
        StickerPack pack = new StickerPack("77", "Mine", "Me", "0.png", "", "", "", "", "");
        pack.stickers = new ArrayList<>(Arrays.asList(new StickerEntry("1.webp", Arrays.asList("a", "b"))));
        Hawk.put(AppConstants.getStickerPacksKey(), new ArrayList<>(Collections.singletonList(pack)));
    }

    @Test
    public void servesTheBundledPacksWhenLaunchedFromTheAllStickersTab() {
        AppConstants.isAllStickersTab = true;

        try (Cursor all = resolver.query(uri("metadata"), null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
        try (Cursor one = resolver.query(uri("metadata/2"), null, null, null, null)) {
            one.moveToFirst();
            assertEquals(1, one.getCount());
            assertEquals("Bright Shapes", one.getString(one.getColumnIndex("sticker_pack_name")));
            assertEquals("0.png", one.getString(one.getColumnIndex("sticker_pack_icon")));
            assertEquals("1", one.getString(one.getColumnIndex("image_data_version")));
            assertNull(one.getString(one.getColumnIndex("ios_app_download_link")));
        }
        try (Cursor stickers = resolver.query(uri("stickers/1"), null, null, null, null)) {
            stickers.moveToFirst();
            assertEquals(3, stickers.getCount());
            // In a sticker row, column 0 is the file name and column 1 holds the emojis.
            assertEquals("1.webp", stickers.getString(0));
            assertEquals("🔴", stickers.getString(1));
        }
    }

    @Test
    public void servesTheStoredPacksOtherwise() {
        storePack();

        try (Cursor all = resolver.query(uri("metadata"), null, null, null, null)) {
            all.moveToFirst();
            assertEquals(1, all.getCount());
            assertEquals("77", all.getString(0));
        }
        // Id 1 names no stored pack, so the item route answers with an empty cursor rather than
        // throwing.
        try (Cursor none = resolver.query(uri("metadata/1"), null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
        try (Cursor stickers = resolver.query(uri("stickers/77"), null, null, null, null)) {
            stickers.moveToFirst();
            // The sticker's emoji list comes back joined with commas: [a, b] becomes a,b.
            assertEquals("a,b", stickers.getString(1));
        }
    }

    @Test
    public void opensImageFilesInsideTheFilesFolderOnly() throws Exception {
        File pack = new File(context.getFilesDir(), "5");
        pack.mkdirs();
        new FileOutputStream(new File(pack, "1.webp")).close();
        new FileOutputStream(new File(pack, "notes.txt")).close();
        // secret.png sits in the parent of the files folder, so it can only be reached through a
        // .. segment.
        new FileOutputStream(new File(context.getFilesDir().getParentFile(), "secret.png")).close();
        // openFile and getType are called on the provider instance itself, which
        // setupContentProvider creates and registers.
        StickerContentProvider provider = Robolectric.setupContentProvider(StickerContentProvider.class);

        assertNotNull(provider.openFile(uri("stickers_asset/5/1.webp"), "r"));
        // A file with a non-image extension is refused with null, even inside a pack folder.
        assertNull(provider.openFile(uri("stickers_asset/5/notes.txt"), "r"));
        // A path that climbs out of the files folder is refused with null.
        assertNull(provider.openFile(uri("stickers_asset/../secret.png"), "r"));
    }

    @Test
    public void answersTypesPerRouteAndRefusesWrites() {
        storePack();
        StickerContentProvider provider = Robolectric.setupContentProvider(StickerContentProvider.class);

        assertEquals("vnd.android.cursor.dir/vnd.com.lorronia.stickermaker.stickercontentprovider.metadata", provider.getType(uri("metadata")));
        assertEquals("vnd.android.cursor.item/vnd.com.lorronia.stickermaker.stickercontentprovider.metadata", provider.getType(uri("metadata/77")));
        assertEquals("vnd.android.cursor.dir/vnd.com.lorronia.stickermaker.stickercontentprovider.stickers", provider.getType(uri("stickers/77")));
        // Asset routes answer with the image type taken from the file extension.
        assertEquals("image/png", provider.getType(uri("stickers_asset/77/0.png")));
        assertEquals("image/webp", provider.getType(uri("stickers_asset/77/1.webp")));
        // An unknown route throws, and every write operation is unsupported.
        assertThrows(IllegalArgumentException.class, () -> provider.query(uri("other"), null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> provider.insert(uri("metadata"), new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> provider.update(uri("metadata"), new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> provider.delete(uri("metadata"), null, null));
    }
}
