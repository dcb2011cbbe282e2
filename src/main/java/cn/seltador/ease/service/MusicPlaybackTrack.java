/*
 * Parcelable queue entry tying a VoiceContent to the item, parent and id kind it came from, along
 * with a title and timestamp. writeToParcel and the Parcel constructor must handle the seven
 * fields in the same order. equals treats two entries as the same track by item, parent, kind,
 * content and timestamp.
 */
package cn.seltador.ease.service;

import android.os.Parcel;
import android.os.Parcelable;

import cn.seltador.ease.domain.model.VoiceContent;

import java.util.Objects;

public class MusicPlaybackTrack implements Parcelable {

    public long id;
    public IdType idType;
    public long itemId;
    public long parentId;
    public VoiceContent voiceContent;
    public long timestamp;

    public String title;

    /**
     * Leaves id and timestamp at 0, so two entries built here with the same content, item, parent
     * and kind are equal.
     */
    public MusicPlaybackTrack(final VoiceContent voiceContent, final long itemId, final long parentId,
                              final IdType idType, final String title) {
        this.voiceContent = voiceContent;
        this.itemId = itemId;
        this.parentId = parentId;
        this.idType = idType;
        this.title = title;
    }

    public MusicPlaybackTrack() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    public MusicPlaybackTrack(Parcel in) {
        id = in.readLong();
        voiceContent = in.readParcelable(VoiceContent.class.getClassLoader());
        itemId = in.readLong();
        parentId = in.readLong();
        idType = in.readParcelable(IdType.class.getClassLoader());
        timestamp = in.readLong();
        title = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MusicPlaybackTrack) {
            final MusicPlaybackTrack other = (MusicPlaybackTrack) obj;
            if (other != null) {
                return itemId == other.itemId && parentId == other.parentId
                        && idType == other.idType && Objects.equals(voiceContent, other.voiceContent) && timestamp == other.timestamp;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(voiceContent, flags);
        dest.writeLong(itemId);
        dest.writeLong(parentId);
        dest.writeParcelable(idType, flags);
        dest.writeLong(timestamp);
        dest.writeString(title);
    }

    public static final Creator<MusicPlaybackTrack> CREATOR = new Creator<MusicPlaybackTrack>() {
        @Override
        public MusicPlaybackTrack createFromParcel(Parcel in) {
            return new MusicPlaybackTrack(in);
        }

        @Override
        public MusicPlaybackTrack[] newArray(int size) {
            return new MusicPlaybackTrack[size];
        }
    };

}
