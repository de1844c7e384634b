/*
 * Validates a pack in a fixed order: name, publisher, tray file, then a sticker count from 3 to
 * 30. After that it checks that the tray file and every sticker file can be read through the
 * provider and are not empty. The first failing check throws, and later checks are not reached.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;
import android.text.TextUtils;

import com.lorronia.stickermaker.R;

import java.io.IOException;

/**
 * Checks a pack before it is handed to WhatsApp; throws IllegalStateException with a readable
 * message when it can't be.
 */
public class StickerPackExporter {
    static final int MIN_STICKERS = 3;
    static final int MAX_STICKERS = 30;

    public static void exportPack(Context context, StickerPack stickerPack) {
        if (TextUtils.isEmpty(stickerPack.name)) {
            throw new IllegalStateException("sticker pack " + stickerPack.identifier + " has no name");
        }
        if (TextUtils.isEmpty(stickerPack.publisher)) {
            throw new IllegalStateException("sticker pack " + stickerPack.name + " has no publisher");
        }
        if (TextUtils.isEmpty(stickerPack.trayImageFile)) {
            throw new IllegalStateException(context.getString(R.string.error_tray_missing));
        }
        // A null sticker list counts as zero, so it fails the minimum check instead of throwing
        // NullPointerException in the loop below.
        int count = stickerPack.getStickers() == null ? 0 : stickerPack.getStickers().size();
        // Both bounds are inclusive: 3 and 30 stickers pass, 2 and 31 fail.
        if (count < MIN_STICKERS) {
            throw new IllegalStateException(context.getString(R.string.error_minimum_sticker_count));
        }
        if (count > MAX_STICKERS) {
            throw new IllegalStateException("sticker pack " + stickerPack.name + " has more than " + MAX_STICKERS + " stickers");
        }
        // File checks come last because each one reads a whole file, while the field checks above
        // cost nothing.
        checkReadable(context, stickerPack.identifier, stickerPack.trayImageFile);
        for (StickerEntry sticker : stickerPack.getStickers()) {
            checkReadable(context, stickerPack.identifier, sticker.imageFileName);
        }
    }

    private static void checkReadable(Context context, String identifier, String fileName) {
        try {
            // An unreadable file (IOException) and a zero-byte file both end as
            // IllegalStateException; the IOException is kept as the cause.
            if (StickerPackRepository.readFileSize(context, identifier, fileName) == 0) {
                throw new IllegalStateException("sticker file " + fileName + " is empty");
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read sticker file " + fileName + ": " + e.getMessage(), e);
        }
    }
}
