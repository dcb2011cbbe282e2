/*
 * Enumerates the kinds of id a track can belong to, each with a fixed int; that int is what
 * travels through a Parcel, and fromValue maps it back and rejects unknown values.
 */
package cn.seltador.ease.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * data type: NA:0, Artist:1,Album:2, Playlist:3, QuickEasy:4, Course:5
 */
public enum IdType implements Parcelable {
    NA(0), Artist(1), Album(2), Playlist(3), QuickEasy(4), Course(5);

    public final int value;

    IdType(int value) {
        this.value = value;
    }

    /**
     * Linear search over the six constants: for example 3 returns Playlist, while 7 throws
     * IllegalArgumentException, which also surfaces when unparcelling a bad value.
     */
    public static IdType fromValue(final int value) {
        for (IdType id : values()) {
            if (id.value == value) return id;
        }

        throw new IllegalArgumentException("Unrecognized id: " + value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public static final Creator<IdType> CREATOR = new Creator<IdType>() {
        @Override
        public IdType createFromParcel(Parcel in) {
            return IdType.fromValue(in.readInt());
        }

        @Override
        public IdType[] newArray(int size) {
            return new IdType[size];
        }
    };
}
