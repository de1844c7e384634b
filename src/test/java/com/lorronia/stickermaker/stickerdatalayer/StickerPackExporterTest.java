/*
 * Checks the rules StickerPackExporter.exportPack enforces. Every failure is an
 * IllegalStateException whose message names the broken rule. Before each test, folder 9 in the
 * app's files folder gets a three-byte tray, three-byte stickers 1 to 3 and an empty 4.webp. The
 * sticker count passed to the pack helper therefore decides whether the empty file is reached.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;

import com.lorronia.stickermaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class StickerPackExporterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void writeFiles() throws Exception {
        File folder = new File(context.getFilesDir(), "9");
        folder.mkdirs();
        for (String name : new String[]{"0.png", "1.webp", "2.webp", "3.webp"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        // 4.webp is created with no bytes, so a pack of four stickers fails on it while packs of
        // three never touch it.
        new FileOutputStream(new File(folder, "4.webp")).close();
    }

    private static StickerPack pack(String name, String publisher, String tray, int stickers) {
        StickerPack pack = new StickerPack("9", name, publisher, tray, "", "", "", "", "");
        List<StickerEntry> entries = new ArrayList<>();
        for (int i = 1; i <= stickers; i++) {
            entries.add(new StickerEntry(i + ".webp", new ArrayList<>()));
        }
        pack.setStickers(entries);
        return pack;
    }

    /**
     * Returns the message of the IllegalStateException thrown by the export; assertThrows fails
     * the test if nothing or another type is thrown.
     */
    private String failure(StickerPack pack) {
        return assertThrows(IllegalStateException.class, () -> StickerPackExporter.exportPack(context, pack)).getMessage();
    }

    @Test
    public void passesACompleteReadablePack() {
        // Passes as long as no exception is thrown: the pack has a name, a publisher, an existing
        // tray and three readable stickers.
        StickerPackExporter.exportPack(context, pack("Nine", "Me", "0.png", 3));
    }

    @Test
    public void refusesPacksThatBreakTheRules() {
        // A missing name is reported by the pack identifier, and other rules by the pack name. The
        // count bounds are 3 and 30: a pack of 2 and a pack of 31 both fail, while 3 passes above.
        assertEquals("sticker pack 9 has no name", failure(pack("", "Me", "0.png", 3)));
        assertEquals("sticker pack Nine has no publisher", failure(pack("Nine", "", "0.png", 3)));
        assertEquals(context.getString(R.string.error_tray_missing), failure(pack("Nine", "Me", "", 3)));
        assertEquals(context.getString(R.string.error_minimum_sticker_count), failure(pack("Nine", "Me", "0.png", 2)));
        assertEquals("sticker pack Nine has more than 30 stickers", failure(pack("Nine", "Me", "0.png", 31)));
    }

    @Test
    public void refusesFilesThatCantBeRead() {
        // The size rules pass with four stickers, so the export reaches the empty 4.webp and
        // reports it.
        assertEquals("sticker file 4.webp is empty", failure(pack("Nine", "Me", "0.png", 4)));
        // tray.png was never written, so the read fails and its message is wrapped after the file
        // name.
        assertEquals("cannot read sticker file tray.png: cannot open tray.png", failure(pack("Nine", "Me", "tray.png", 3)));
    }
}
