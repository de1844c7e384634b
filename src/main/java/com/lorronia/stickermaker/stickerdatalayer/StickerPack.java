/*
 * Holds one sticker pack's details and its sticker list, and carries them between Android
 * components as a Parcelable. The identifier and publisher links are final and set once by the
 * public constructor, while name, tray image, stickers and flags may change afterwards.
 * setStickers keeps totalSize equal to the sum of the entries' sizes. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, and avoidCache and isLoaded are not
 * part of that stream, so a pack rebuilt from a Parcel has both false.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Holds the data of a single sticker pack.
 */
public class StickerPack implements Parcelable {
    public final String identifier;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    /**
     * Only ever set here, so it stays false unless outside code assigns it.
     */
    public boolean isLoaded = false;
    public boolean animatedStickerPack;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String imageDataVersion;
    public List<StickerEntry> stickers;
    /**
     * Recomputed only by setStickers; assigning the stickers field directly leaves it stale.
     */
    public long totalSize;
    public boolean avoidCache;
    public String iosAppStoreLink;

    public void setAvoidCache(boolean avoidCache) {
        this.avoidCache = avoidCache;
    }

    /**
     * Leaves stickers and imageDataVersion null and animatedStickerPack false, so callers must
     * check stickers for null until setStickers runs, as the adapter does.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, String iosAppStoreLink) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.iosAppStoreLink = iosAppStoreLink;
    }

    public void setAnimatedStickerPack(boolean animatedStickerPack) {
        this.animatedStickerPack = animatedStickerPack;
    }

    boolean isAnimatedStickerPack() {
        return animatedStickerPack;
    }

    /**
     * Reads values back in the same sequence writeToParcel wrote them; reordering either side
     * shifts every later field, for example putting a name into publisher.
     */
    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        imageDataVersion = in.readString();
        // Parcel gives back null here when a null list was written, so a pack sent without
        // stickers arrives with stickers still null.
        stickers = in.createTypedArrayList(StickerEntry.CREATOR);
        totalSize = in.readLong();
        iosAppStoreLink = in.readString();
        animatedStickerPack = in.readByte() != 0;
    }

    /**
     * The list must not be null, because the loop dereferences it; an empty list gives totalSize
     * 0, and entries of 10, 20 and 30 bytes give 60.
     */
    void setStickers(List<StickerEntry> stickers) {
        this.stickers = stickers;
        totalSize = 0;
        for (StickerEntry sticker : stickers) {
            totalSize += sticker.size;
        }
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    public void setImageDataVersion(String imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
    }

    public List<StickerEntry> getStickers() {
        return stickers;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        // A null list is written as a marker rather than failing, matching the null check that
        // readers of getStickers perform.
        dest.writeTypedList(stickers);
        dest.writeLong(totalSize);
        dest.writeString(iosAppStoreLink);
        // Parcel has no boolean write here, so the flag travels as byte 1 or 0 and the reader
        // treats any non-zero byte as true.
        dest.writeByte((byte) (animatedStickerPack ? 1 : 0));
    }

    /**
     * Required for Parcelable; it is what rebuilds the pack when the adapter passes it as the
     * sticker_pack intent extra.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
