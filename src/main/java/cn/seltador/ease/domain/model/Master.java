/*
 * Represents a person profile read from JSON that can also travel in a Parcel. Identity rests on
 * id alone for equals and hashCode, and isPlayer and isReader compare type with the two type
 * constants. Parcelling carries six scalar fields in a fixed order that writeToParcel and the
 * Parcel constructor must share.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Master implements Serializable, Parcelable {
    private static final long serialVersionUID = 3930101222655525883L;
    private static final int[] DEFAULT_COVER_COLORS = new int[]{Color.parseColor("#FF5E6CAD"), Color.parseColor("#FF30318F")};
    public static String TYPE_PLAYER = "PLAYER";
    public static String TYPE_READER = "READER";

    public long id;
    public String name;
    public String avatar;
    public String description;
    public String introduction;
    public String type;
    public String voiceDetail;
    public List<ContentBean> medias;

    public Master() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Master player = (Master) o;
        // Only id is compared, so two instances with different names but the same id are equal.
        return id == player.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public int[] getCoverColors() {
        // Returns the one static array shared by all instances, not a copy, whatever the object's
        // own data.
        return DEFAULT_COVER_COLORS;
    }

    public boolean isPlayer() {
        // The constant is on the left, so a null type gives false instead of throwing.
        return TYPE_PLAYER.equals(type);
    }

    public boolean isReader() {
        return TYPE_READER.equals(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Master(Parcel); voiceDetail and medias are not
        // written and come back null.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.description);
        dest.writeString(this.introduction);
        dest.writeString(this.type);
    }

    public Master(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.avatar = in.readString();
        this.description = in.readString();
        this.introduction = in.readString();
        this.type = in.readString();
    }

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls Master(Parcel).
     */
    public static final Parcelable.Creator<Master> CREATOR = new Parcelable.Creator<Master>() {
        @Override
        public Master createFromParcel(Parcel source) {
            return new Master(source);
        }

        @Override
        public Master[] newArray(int size) {
            return new Master[size];
        }
    };
}
