/*
 * Serves sticker pack metadata, sticker lists and image files to other apps through a read-only
 * content provider. onCreate initializes Hawk and registers URI patterns in a static UriMatcher,
 * including one pattern for each tray and sticker file of the packs present at that moment. query
 * hands each matched code to a cursor builder. Each of the three query paths calls getStickerPacks
 * anew, which either reparses the bundled contents.json into the shared stickerPacks field or
 * reads the list stored in Hawk, depending on AppConstants.isAllStickersTab. openFile finds image
 * files in the app's files directory from the URI's path segments without consulting the matcher,
 * and insert, update and delete are rejected.
 */
package com.lorronia.stickermaker;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackParser;
import com.lorronia.stickermaker.stickerdatalayer.StickerEntry;
import com.lorronia.stickermaker.stickerdatalayer.StickerPack;
import com.lorronia.stickermaker.utils.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressLint("NewApi")
public class StickerContentProvider extends ContentProvider {

    // Content URI of the metadata of all sticker packs
    public static Uri metadataUri = new Uri.Builder().scheme("content").authority("com.lorronia.stickermaker.stickercontentprovider").appendPath("metadata").build();
    /**
     * Set only by loadStickerPacks, which replaces it with a freshly parsed list each time.
     * getStickerPacks reads it when the all-stickers flag is on.
     */
    private List<StickerPack> stickerPacks;
    /**
     * Static, so every instance of this class shares it; it is built empty in the static block and
     * filled with patterns in onCreate.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Match codes returned by uriMatcher; query serves the first three, and getType maps all five
     * to a MIME type.
     */
    private static final int METADATA = 1;
    private static final int METADATA_FOR_STICKERPACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final int STICKER_PACK_TRAY_ICON = 5;

    static {
        // With NO_MATCH as the root code, any URI not registered in onCreate matches to NO_MATCH,
        // which query and getType reject with IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        // Hawk must be initialized before the loop below, because getStickerPacks reads from Hawk
        // when the all-stickers flag is off.
        Hawk.init(Objects.requireNonNull(getContext())).build();
        final String authority = "com.lorronia.stickermaker.stickercontentprovider";
        // Creation fails with IllegalStateException unless the package name is a prefix of this
        // authority, which is the same string used in metadataUri.
        if (!authority.startsWith(Objects.requireNonNull(getContext()).getPackageName())) {
            throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }
        //the call to get the metadata for the sticker packs.
        uriMatcher.addURI(authority, "metadata", METADATA);
        //the call to get the metadata for single sticker pack. * represents the identifier
        uriMatcher.addURI(authority, "metadata/*", METADATA_FOR_STICKERPACK);
        //gets the list of stickers for a sticker pack, * respresent the identifier.
        uriMatcher.addURI(authority, "stickers/*", STICKERS);
        // Asset patterns are fixed at creation, so a pack or sticker added later has no pattern
        // and getType rejects its file URIs; openFile still serves those files because it never
        // consults the matcher. A pack with a null or empty sticker list registers neither its
        // tray nor any file.
        for (StickerPack stickerPack : getStickerPacks()) {
            if (stickerPack.getStickers() != null)
                if (!stickerPack.getStickers().isEmpty()) {
                    //gets the tray image of a sticker pack
                    uriMatcher.addURI(authority, "stickers_asset/" + stickerPack.identifier + "/" + stickerPack.trayImageFile, STICKER_PACK_TRAY_ICON);
                    // Each file name becomes a literal path segment, e.g. pack "p1" with file
                    // "a.webp" registers stickers_asset/p1/a.webp as STICKERS_ASSET.
                    for (StickerEntry sticker : stickerPack.getStickers()) {
                        uriMatcher.addURI(authority, "stickers_asset/" + stickerPack.identifier + "/" + sticker.imageFileName, STICKERS_ASSET);
                    }
                }
        }

        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the three data codes are answered here; the two asset codes and NO_MATCH all throw,
        // and asset URIs are served by openFile instead.
        final int code = uriMatcher.match(uri);
        if (code == METADATA) {
            return buildAllPacksCursor(uri);
        } else if (code == METADATA_FOR_STICKERPACK) {
            return buildSinglePackCursor(uri);
        } else if (code == STICKERS) {
            return buildStickersCursor(uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * The mode argument is ignored and files always open read-only. Only URIs whose string ends in
     * .png or .webp are served; any other URI, a path outside the files directory, or a failure
     * while resolving or opening returns null rather than throwing.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        //the pack identifier is the second to last path segment
        String identifier = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
        if (uri.toString().endsWith(".png") || uri.toString().endsWith(".webp")) {
            //get the file name from uri
            try {

                // Files are looked up at <filesDir>/<identifier>/<last segment>, e.g.
                // stickers_asset/p1/a.webp resolves to <filesDir>/p1/a.webp.
                String path = getContext().getFilesDir().getPath();
                File file = new File(path + "/" + identifier + "/" + uri.getPathSegments().get(uri.getPathSegments().size() - 1));
                String basePath = new File(path).getCanonicalPath();
                // Canonical paths resolve any .. segments and symbolic links before the check.
                // Appending the separator rejects both the files directory itself and a sibling
                // whose name only begins with the same text, such as a directory named files2 next
                // to files.
                if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                    return null;
                }
                //open the file
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // Any error, including FileNotFoundException for a missing file, is printed and
                // turned into null here.
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final int matchCode = uriMatcher.match(uri);
        Log.e("uri", uri.toString());
        switch (matchCode) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd.com.lorronia.stickermaker.stickercontentprovider.metadata";
            case METADATA_FOR_STICKERPACK:
                return "vnd.android.cursor.item/vnd.com.lorronia.stickermaker.stickercontentprovider.metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd.com.lorronia.stickermaker.stickercontentprovider.stickers";
            // The MIME type follows the match code, not the file's extension: a sticker ending in
            // .png is still reported as image/webp, and a tray ending in .webp is reported as
            // image/png.
            case STICKERS_ASSET:
                return "image/webp";
            case STICKER_PACK_TRAY_ICON:
                return "image/png";
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * When isAllStickersTab is set, packs are reparsed from the bundled contents.json on every
     * call. Otherwise they come from Hawk, with an empty list if nothing is stored under the key.
     */
    public List<StickerPack> getStickerPacks() {
        List<StickerPack> stickerPacks;
        if (AppConstants.isAllStickersTab) {
            loadStickerPacks(Objects.requireNonNull(getContext()));
            // Reads the field that loadStickerPacks has just replaced; the local variable shadows
            // that field.
            stickerPacks = this.stickerPacks;
        } else {
            stickerPacks = Hawk.get(AppConstants.getStickerPacksKey(), new ArrayList<StickerPack>());
        }
        return stickerPacks;
    }

    private Cursor buildAllPacksCursor(@NonNull Uri uri) {
        List<StickerPack> stickerPackList = getStickerPacks();
        return buildPackListCursor(uri, stickerPackList);
    }

    private Cursor buildSinglePackCursor(@NonNull Uri uri) {
        // Only the first pack with an equal identifier is returned. With no match the cursor still
        // has all the columns but no rows; it is not null.
        String identifier = uri.getLastPathSegment();
        for (StickerPack stickerPack : getStickerPacks()) {
            if (identifier.equals(stickerPack.identifier)) {
                return buildPackListCursor(uri, Collections.singletonList(stickerPack));
            }
        }
        return buildPackListCursor(uri, new ArrayList<>());
    }

    @NonNull
    private Cursor buildPackListCursor(@NonNull Uri uri, @NonNull List<StickerPack> stickerPackList) {
        // Column order here is the row order below. Each builder.add fills the next of these
        // eleven columns, so adding, removing or reordering a field means changing both places
        // together.
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website", "image_data_version"});
        for (StickerPack stickerPack : stickerPackList) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(stickerPack.identifier);
            builder.add(stickerPack.name);
            builder.add(stickerPack.publisher);
            builder.add(stickerPack.trayImageFile);
            // iosAppStoreLink is where MyStickersFragment keeps the app's Play Store link; a pack
            // holds no other store link, so the iOS column stays empty.
            builder.add(stickerPack.iosAppStoreLink);
            builder.add(null);
            builder.add(stickerPack.publisherEmail);
            builder.add(stickerPack.publisherWebsite);
            builder.add(stickerPack.privacyPolicyWebsite);
            builder.add(stickerPack.licenseAgreementWebsite);
            builder.add(stickerPack.imageDataVersion);
        }
        // Clients that register an observer for this URI through the ContentResolver are notified
        // when a change to it is reported.
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    @NonNull
    private Cursor buildStickersCursor(@NonNull Uri uri) {
        // Every pack with a matching identifier and a sticker list adds rows. Stickers with an
        // empty file name are skipped. Emojis are joined with commas, e.g. ["a", "b"] gives "a,b".
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (StickerPack stickerPack : getStickerPacks()) {
            if (identifier.equals(stickerPack.identifier) && stickerPack.getStickers() != null) {
                for (StickerEntry sticker : stickerPack.getStickers()) {
                    if (!sticker.imageFileName.equals(""))
                        cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * Synchronized so that concurrent calls do not interleave their writes to stickerPacks.
     * Try-with-resources closes the stream whether or not parsing succeeds. I/O and
     * IllegalStateException errors are rethrown as RuntimeException, which then leaves onCreate or
     * the query that triggered the load.
     */
    private synchronized void loadStickerPacks(@NonNull Context context) {
        try (InputStream contentsInputStream = context.getAssets().open("contents.json")) {
            stickerPacks = StickerPackParser.parse(context,contentsInputStream);
        } catch (IOException | IllegalStateException e) {
            throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
        }
    }

    /**
     * The provider is read-only: insert, update and delete all throw UnsupportedOperationException
     * for every URI.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }


}
