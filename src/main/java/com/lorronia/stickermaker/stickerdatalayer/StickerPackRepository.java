/*
 * Rebuilds the pack list by querying the app's own content provider. One metadata query returns a
 * row per pack. A second query per pack then lists its stickers, and each sticker file is opened
 * and read in full to measure its size. Column names in both queries must match what the provider
 * returns, or getColumnIndexOrThrow throws IllegalArgumentException. All the work is synchronous,
 * so its cost grows with the total bytes of all stickers.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lorronia.stickermaker.StickerContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the packs back through StickerContentProvider, the way WhatsApp reads them.
 */
public class StickerPackRepository {

    public static ArrayList<StickerPack> loadStickerPacks(Activity activity) throws IOException {
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        ContentResolver resolver = activity.getContentResolver();
        // try-with-resources closes the cursor afterwards and skips the close when the cursor is
        // null.
        try (Cursor cursor = resolver.query(StickerContentProvider.metadataUri, null, null, null, null)) {
            if (cursor == null) {
                // A null metadata cursor is treated as an error, unlike in loadStickers, where a
                // null cursor just yields no stickers.
                throw new IllegalStateException("could not fetch from content provider, " + StickerUris.AUTHORITY);
            }
            while (cursor.moveToNext()) {
                stickerPacks.add(new StickerPack(
                        column(cursor, "sticker_pack_identifier"),
                        column(cursor, "sticker_pack_name"),
                        column(cursor, "sticker_pack_publisher"),
                        column(cursor, "sticker_pack_icon"),
                        column(cursor, "sticker_pack_publisher_email"),
                        column(cursor, "sticker_pack_publisher_website"),
                        column(cursor, "sticker_pack_privacy_policy_website"),
                        column(cursor, "sticker_pack_license_agreement_website"),
                        column(cursor, "android_play_store_link")));
            }
        }
        // Stickers are loaded only after the metadata cursor is closed, so no more than one cursor
        // is open at a time.
        for (StickerPack stickerPack : stickerPacks) {
            stickerPack.setStickers(loadStickers(activity, stickerPack.identifier));
        }
        return stickerPacks;
    }

    private static String column(Cursor cursor, String name) {
        // getColumnIndexOrThrow makes a missing or renamed column fail with an exception instead
        // of reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    private static List<StickerEntry> loadStickers(Context context, String identifier) throws IOException {
        List<StickerEntry> stickers = new ArrayList<>();
        Uri uri = new Uri.Builder().scheme("content").authority(StickerUris.AUTHORITY)
                .appendPath("stickers").appendPath(identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String emojis = column(cursor, "sticker_emoji");
                StickerEntry sticker = new StickerEntry(column(cursor, "sticker_file_name"),
                        new ArrayList<>(Arrays.asList(TextUtils.split(emojis, ","))));
                // Each sticker file is read in full just to learn its size, so one unreadable file
                // makes the whole load throw IOException.
                sticker.setSize(readFileSize(context, identifier, sticker.imageFileName));
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    /**
     * Reads the whole file through the provider and returns its length in bytes.
     */
    static long readFileSize(Context context, String identifier, String fileName) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(StickerUris.getStickerAssetUri(identifier, fileName))) {
            // A null stream from openInputStream is turned into an IOException, so callers only
            // have to handle one kind of failure.
            if (in == null) {
                throw new IOException("cannot open " + fileName);
            }
            long size = 0;
            // Bytes are counted in 8 KB chunks; for example, a 20,000-byte file is read as 8192 +
            // 8192 + 3616.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                size += read;
            }
            return size;
        }
    }
}
