/*
 * Carries one sticker pack and its stickers between components as a Parcelable. The public
 * constructor sets the pack metadata; the two store links and the sticker list are assigned
 * afterwards. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, including the byte used for avoidCache and the typed sticker list.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable sticker pack, as StickerProviderHelper.parseStickerPacks reads it from the provider.
 */
public class StoryListSti implements Parcelable {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String imageDataVersion;
    /**
     * Sent through a parcel as one byte: 1 for true, 0 for false.
     */
    public boolean avoidCache;
    /**
     * Not set by the public constructor, so it stays null until assigned.
     */
    public String androidPlayStoreLink;
    public String iosAppDownloadLink;
    /**
     * Null until setStickers is called or the pack is read from a parcel.
     */
    public List<StorySti> stickers;

    /**
     * Takes the ten metadata fields in the order a Parcel supplies them in the private
     * constructor; the links and stickers are left unset.
     */
    public StoryListSti(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, String imageDataVersion, boolean avoidCache) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    private StoryListSti(Parcel parcel) {
        // The nine strings and the flag are read in the constructor's argument order, and a
        // nonzero byte is taken as true.
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readByte() != 0);
        this.androidPlayStoreLink = parcel.readString();
        this.iosAppDownloadLink = parcel.readString();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.stickers = parcel.createTypedArrayList(StorySti.CREATOR);
    }

    public void setStickers(List<StorySti> stickers) {
        this.stickers = stickers;
    }

    /**
     * Changing the order here without changing the Parcel constructor would put values into the
     * wrong fields when the pack is read back.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.identifier);
        parcel.writeString(this.name);
        parcel.writeString(this.publisher);
        parcel.writeString(this.trayImageFile);
        parcel.writeString(this.publisherEmail);
        parcel.writeString(this.publisherWebsite);
        parcel.writeString(this.privacyPolicyWebsite);
        parcel.writeString(this.licenseAgreementWebsite);
        parcel.writeString(this.imageDataVersion);
        parcel.writeByte((byte) (this.avoidCache ? 1 : 0));
        parcel.writeString(this.androidPlayStoreLink);
        parcel.writeString(this.iosAppDownloadLink);
        parcel.writeTypedList(this.stickers);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks for a static field with exactly this name when it rebuilds the object from a
     * parcel.
     */
    public static final Creator<StoryListSti> CREATOR = new Creator<StoryListSti>() {
        public StoryListSti createFromParcel(Parcel parcel) {
            return new StoryListSti(parcel);
        }

        public StoryListSti[] newArray(int i) {
            return new StoryListSti[i];
        }
    };
}
