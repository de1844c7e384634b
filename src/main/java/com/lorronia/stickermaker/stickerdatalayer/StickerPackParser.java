/*
 * Streams the contents JSON in a single pass: parse walks the top-level object, readStickerPack
 * reads each entry of sticker_packs, and readSticker reads each entry of a pack's stickers array.
 * The ios_app_store_link key may come before or after the pack list, so it is applied to every
 * pack only once the whole object has been read. Keys absent from a pack leave its fields null, or
 * false for the two flags. The parser does no validation of its own beyond what JsonReader
 * enforces.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bundled contents.json. Malformed JSON throws IOException and JSON of the wrong shape
 * throws IllegalStateException, both from JsonReader; unknown names are skipped.
 */
public class StickerPackParser {

    public static List<StickerPack> parse(Context context, InputStream contentsInputStream) throws IOException, IllegalStateException {
        List<StickerPack> stickerPacks = new ArrayList<>();
        String iosAppStoreLink = null;
        // parse never closes the reader; the stream stays the caller's to close.
        JsonReader reader = new JsonReader(new InputStreamReader(contentsInputStream, StandardCharsets.UTF_8));
        // The document must be a JSON object; a top-level array makes beginObject throw
        // IllegalStateException.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Key matches are exact and case-sensitive; a key spelled any other way falls through
            // to skipValue and is ignored.
            if (name.equals("ios_app_store_link")) {
                iosAppStoreLink = reader.nextString();
            } else if (name.equals("sticker_packs")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    stickerPacks.add(readStickerPack(reader));
                }
                reader.endArray();
            } else {
                // skipValue passes over a whole nested value, so unknown objects or arrays are
                // skipped without being parsed.
                reader.skipValue();
            }
        }
        reader.endObject();
        // This runs after the loop so the link reaches every pack whatever the key order; when the
        // key is absent, every pack gets null.
        for (StickerPack stickerPack : stickerPacks) {
            stickerPack.setIosAppStoreLink(iosAppStoreLink);
        }
        return stickerPacks;
    }

    private static StickerPack readStickerPack(JsonReader reader) throws IOException {
        // Each field starts as null and takes the last value seen when a key repeats.
        String identifier = null, name = null, publisher = null, trayImageFile = null;
        String publisherEmail = null, publisherWebsite = null, privacyPolicyWebsite = null, licenseAgreementWebsite = null;
        String imageDataVersion = null;
        boolean avoidCache = false, animated = false;
        List<StickerEntry> stickers = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "identifier":
                    identifier = reader.nextString();
                    break;
                case "name":
                    name = reader.nextString();
                    break;
                case "publisher":
                    publisher = reader.nextString();
                    break;
                case "tray_image_file":
                    trayImageFile = reader.nextString();
                    break;
                case "publisher_email":
                    publisherEmail = reader.nextString();
                    break;
                case "publisher_website":
                    publisherWebsite = reader.nextString();
                    break;
                case "privacy_policy_website":
                    privacyPolicyWebsite = reader.nextString();
                    break;
                case "license_agreement_website":
                    licenseAgreementWebsite = reader.nextString();
                    break;
                case "image_data_version":
                    imageDataVersion = reader.nextString();
                    break;
                // nextBoolean needs a JSON boolean; a quoted "true" makes it throw
                // IllegalStateException.
                case "avoid_cache":
                    avoidCache = reader.nextBoolean();
                    break;
                case "animated_sticker_pack":
                    animated = reader.nextBoolean();
                    break;
                // Stickers accumulate, so a repeated stickers key appends to the list instead of
                // replacing it.
                case "stickers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        stickers.add(readSticker(reader));
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // The ninth argument is the one the repository fills from android_play_store_link; the
        // parser always passes null there.
        StickerPack stickerPack = new StickerPack(identifier, name, publisher, trayImageFile, publisherEmail,
                publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite, null);
        stickerPack.setImageDataVersion(imageDataVersion);
        stickerPack.setAvoidCache(avoidCache);
        stickerPack.setAnimatedStickerPack(animated);
        stickerPack.setStickers(stickers);
        return stickerPack;
    }

    private static StickerEntry readSticker(JsonReader reader) throws IOException {
        String imageFile = null;
        // emojis starts empty, so a sticker with no emojis key gets an empty list, never null,
        // while a missing image_file leaves imageFile null.
        List<String> emojis = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("image_file")) {
                imageFile = reader.nextString();
            } else if (name.equals("emojis")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    emojis.add(reader.nextString());
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new StickerEntry(imageFile, emojis);
    }
}
