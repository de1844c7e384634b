/*
 * Checks StickerPackParser.parse on the bundled contents.json asset and on broken input. The
 * bundled file must give two packs, and the first must carry its identifier, name, publisher, tray
 * file and three stickers with their emoji lists. Malformed JSON must raise IOException, while
 * well-formed JSON of the wrong shape must raise IllegalStateException.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class StickerPackParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps text as a UTF-8 stream, the input form parse reads.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsTheBundledContents() throws Exception {
        // Reads the real bundled asset, so the expected values below are those of the shipped
        // contents file.
        List<StickerPack> packs = StickerPackParser.parse(context, context.getAssets().open("contents.json"));

        assertEquals(2, packs.size());
        StickerPack first = packs.get(0);
        assertEquals("1", first.identifier);
        assertEquals("Basic Shapes", first.name);
        assertEquals("Sticker Maker", first.publisher);
        assertEquals("0.png", first.trayImageFile);
        assertEquals(3, first.getStickers().size());
        assertEquals("2.webp", first.getStickers().get(1).imageFileName);
        assertEquals("🟩", first.getStickers().get(1).emojis.get(0));
    }

    @Test
    public void brokenFilesThrow() {
        // An unterminated array is a read failure; sticker_packs given as an object instead of an
        // array is a shape failure.
        assertThrows(IOException.class, () -> StickerPackParser.parse(context, json("{\"sticker_packs\": [")));
        assertThrows(IllegalStateException.class, () -> StickerPackParser.parse(context, json("{\"sticker_packs\": {}}")));
    }
}
