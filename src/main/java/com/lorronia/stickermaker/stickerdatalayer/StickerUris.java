/*
 * Builds content Uris under the single authority that the repository and the exporter both use.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.net.Uri;

/**
 * Content Uris served by StickerContentProvider.
 */
public class StickerUris {
    /**
     * This must equal the authority the provider is registered under; otherwise no query or file
     * open finds it.
     */
    static final String AUTHORITY = "com.lorronia.stickermaker.stickercontentprovider";

    /**
     * stickers_asset/&lt;identifier&gt;/&lt;fileName&gt;, the route the provider's openFile serves.
     */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        // appendPath encodes each part, so a slash inside identifier or fileName stays inside that
        // one segment.
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("stickers_asset").appendPath(identifier).appendPath(fileName).build();
    }
}
