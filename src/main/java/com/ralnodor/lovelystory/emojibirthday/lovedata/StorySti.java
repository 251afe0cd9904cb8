/*
 * A sticker's file name, its emojis and its file size in bytes, which can be written to a Parcel
 * and rebuilt from one through CREATOR.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StorySti implements Parcelable {
    public String fileName;
    public List<String> emojis;
    /**
     * Stays 0 until loadStickerFiles reads the file.
     */
    public long fileSize;

    public StorySti(String fileName, List<String> emojis) {
        this.fileName = fileName;
        this.emojis = emojis;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: name, emoji list, size.
     * Changing one order without the other corrupts the rebuilt object.
     */
    private StorySti(Parcel parcel) {
        this.fileName = parcel.readString();
        this.emojis = parcel.createStringArrayList();
        this.fileSize = parcel.readLong();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.fileName);
        parcel.writeStringList(this.emojis);
        parcel.writeLong(this.fileSize);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<StorySti> CREATOR = new Creator<StorySti>() {
        public final StorySti createFromParcel(Parcel parcel) {
            return new StorySti(parcel);
        }

        public final StorySti[] newArray(int i) {
            return new StorySti[i];
        }
    };
}
