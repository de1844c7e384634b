/*
 * Holds one sticker's file name and emoji list, fixed at construction, plus a byte size and path
 * that can be set later. CREATOR and writeToParcel carry all four values across a Parcel.
 */
package com.lorronia.stickermaker.stickerdatalayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a pack: its file name inside the pack's folder and its emojis.
 */
public class StickerEntry implements Parcelable {
    public final String imageFileName;
    public final List<String> emojis;
    /**
     * Stays 0 until setSize is called; StickerPackRepository sets it to the number of bytes read
     * from the file through the provider.
     */
    public long size;
    /**
     * Starts as an empty string rather than null, so an entry whose path was never set writes and
     * reads back "".
     */
    public String path = "";

    public StickerEntry(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected StickerEntry(Parcel in) {
        imageFileName = in.readString();
        // Mirrors writeStringList; a null list written there comes back as null here.
        emojis = in.createStringArrayList();
        size = in.readLong();
        path = in.readString();
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        // 0, because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
        dest.writeString(path);
    }

    public static final Creator<StickerEntry> CREATOR = new Creator<StickerEntry>() {
        @Override
        public StickerEntry createFromParcel(Parcel in) {
            return new StickerEntry(in);
        }

        @Override
        public StickerEntry[] newArray(int size) {
            return new StickerEntry[size];
        }
    };
}
