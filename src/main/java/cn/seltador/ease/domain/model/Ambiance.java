/*
 * Holds one ambient scene: its video, audio and preview-image URIs, a playback offset, four color
 * arrays, a title and type, and download flags. It is built from a SceneSimple, from local
 * resources through the constructor that sets local, or from a Parcel. The media getters swap in a
 * downloaded file when a remote URI is cached by DownloadManager. The color getters fall back to a
 * two-zero array. When RestrictManager reports nested scenes, the child and parent links pick a
 * night or day variant. writeToParcel and the Parcel constructor must handle fields in the same
 * order.
 */
package cn.seltador.ease.domain.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.state.DownloadManager;
import app.state.RestrictManager;
import app.holder.HomeViewModel;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public class Ambiance implements Parcelable {

    public Ambiance() {
    }

    public long id;
    public Uri video;
    public Uri audio;
    public Uri image;
    /**
     * Stored in the 0..1 range, and most constructors default it to .5; getOffset converts it for
     * callers.
     */
    public float offset;

    public int[] midColors;
    public int[] footerColors;
    public int[] topColors;
    public int[] navColors;

    public String title = "";
    public String type;
    public boolean downloaded;
    public boolean downloading;
    public int index;
    public boolean local;

    /**
     * Links between the night variant (child) and the day variant (parent) of a scene. They are
     * read by getNowAmbiance, getSceneTitle and hasNighMode, and they are not written to a Parcel,
     * so a parceled copy comes back with both set to null.
     */
    public Ambiance child, parent;

    /**
     * Any exception thrown while copying the SceneSimple fields is printed and null is returned,
     * so callers must check the result for null.
     */
    public static Ambiance fromSceneSimple(SceneSimple sceneSimple) {
        try {
            return new Ambiance(sceneSimple);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null, empty and single-entry arrays are all replaced by a new {0, 0}; for example
     * {0xFF000000} also yields {0, 0}. An array of two or more entries is returned as the same
     * instance, so writes to it change the field.
     */
    private int[] getSafeColors(int[] colors) {
        if (colors == null || colors.length <= 1) {
            return new int[]{0, 0};
        }
        return colors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ambiance ambiance = (Ambiance) o;
        // Offsets are compared with Float.compare, so NaN matches NaN and 0.0 differs from -0.0.
        // Color arrays are compared by content. type, the flags, index, local and the links play
        // no part in equality.
        return id == ambiance.id &&
                Float.compare(ambiance.offset, offset) == 0 &&
                audio.equals(ambiance.audio) &&
                image.equals(ambiance.image) &&
                video.equals(ambiance.video) &&
                Arrays.equals(midColors, ambiance.midColors) &&
                Arrays.equals(footerColors, ambiance.footerColors) &&
                Arrays.equals(topColors, ambiance.topColors) &&
                Arrays.equals(navColors, ambiance.navColors) &&
                Objects.equals(title, ambiance.title);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, and the arrays are hashed by content, so equal instances
        // hash alike.
        int result = Objects.hash(id, audio, image, offset, video, title);
        result = 31 * result + Arrays.hashCode(midColors);
        result = 31 * result + Arrays.hashCode(footerColors);
        result = 31 * result + Arrays.hashCode(topColors);
        result = 31 * result + Arrays.hashCode(navColors);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves id at 0, title as "" and local false, so the media getters still consult the download
     * cache.
     */
    public Ambiance(Uri video, Uri audio, Uri image, float offset) {
        this.video = video;
        this.audio = audio;
        this.image = image;
        this.offset = offset;
    }

    public Ambiance(long id, Uri video, Uri audio, Uri image, float offset) {
        this.id = id;
        this.video = video;
        this.audio = audio;
        this.image = image;
        this.offset = offset;
    }

    public Ambiance(long id, Uri video, Uri audio, Uri image) {
        this(id, video, audio, image, .5f);
    }

    /**
     * Compares by identity, so it is true only when getNowAmbiance keeps this instance rather than
     * switching to a linked variant.
     */
    public boolean fitCurrentTime() {
        Ambiance ambiance = getNowAmbiance();
        return ambiance == this;
    }

    /**
     * For remote scenes with cached audio, this returns a file URI for the DownloadManager file
     * keyed by the audio URL string. Local scenes skip the cache lookup entirely.
     */
    public Uri getAudio() {
        if (!local && isAudioCached()) {
            String uri = audio.toString();
            File voiceFile = DownloadManager.getInstance().getVoiceFile(uri);
            return Uri.fromFile(voiceFile);
        }
        return audio;
    }

    public int[] getFooterColors() {
        return getSafeColors(footerColors);
    }

    public Uri getImage() {
        if (!local && isImageCached()) {
            String uri = image.toString();
            File voiceFile = DownloadManager.getInstance().getVoiceFile(uri);
            return Uri.fromFile(voiceFile);
        }
        return image;
    }

    public int[] getMidColors() {
        return getSafeColors(midColors);
    }

    public int[] getNavColors() {
        return getSafeColors(navColors);
    }

    /**
     * Only acts when nesting is enabled. At night it returns the child, by day the parent, and
     * otherwise this instance. For example, with nesting on at night and no child, the day branch
     * fails as well and this is returned. isNightNow is called separately in each branch.
     */
    public Ambiance getNowAmbiance() {
        if (RestrictManager.getInstance().isSceneNested()) {
            if (HomeViewModel.isNightNow() && child != null) {
                return child;
            }
            if (!HomeViewModel.isNightNow() && parent != null) {
                return parent;
            }
        }
        return this;
    }

    // Maps the stored 0..1 offset to the -1..1 range
    public float getOffset() {
        // For example, the default .5 gives 0, .25 gives -0.5 and 1 gives 1.
        return offset * 2 - 1;
    }

    public String getSceneTitle() {
        // With nesting on, a night variant shows its day parent's title.
        if (RestrictManager.getInstance().isSceneNested() && parent != null) {
            return parent.title;
        }
        return title;
    }

    public int[] getTopColors() {
        return getSafeColors(topColors);
    }

    public Uri getVideo() {
        if (!local && isVideoCached()) {
            String uri = video.toString();
            File voiceFile = DownloadManager.getInstance().getVoiceFile(uri);
            return Uri.fromFile(voiceFile);
        }
        return video;
    }

    public boolean hasNighMode() {
        return child != null || parent != null;
    }

    public boolean isAudioCached() {
        String uri = audio.toString();
        boolean cached = DownloadManager.getInstance().isCached(uri);
        return cached;
    }

    /**
     * Short-circuits, so the video and image lookups are skipped as soon as the audio is not
     * cached.
     */
    public boolean isCached() {
        return isAudioCached() && isVideoCached() && isImageCached();
    }

    public boolean isImageCached() {
        String uri = image.toString();
        boolean cached = DownloadManager.getInstance().isCached(uri);
        return cached;
    }

    /**
     * type comes from SceneSimple; a null type makes both this check and isVip false.
     */
    public boolean isReward() {
        return "CHARGE".equals(type);
    }

    public boolean isVip() {
        return "VIP".equals(type);
    }

    public boolean isVideoCached() {
        String uri = video.toString();
        boolean cached = DownloadManager.getInstance().isCached(uri);
        return cached;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.audio, flags);
        dest.writeParcelable(this.image, flags);
        dest.writeFloat(this.offset);
        dest.writeParcelable(this.video, flags);
        dest.writeIntArray(this.midColors);
        dest.writeIntArray(this.footerColors);
        dest.writeIntArray(this.topColors);
        dest.writeIntArray(this.navColors);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
        dest.writeByte(this.local ? (byte) 1 : (byte) 0);
    }

    /**
     * Parameter order puts navColors before topColors, unlike the field order. Setting local to
     * true makes getAudio, getImage and getVideo return the given URIs without a cache lookup.
     */
    public Ambiance(long id, String title, Uri video, Uri audio, Uri image, int[] midColors, int[] footerColors, int[] navColors, int[] topColors) {
        this(id, video, audio, image, .5f);
        this.midColors = midColors;
        this.footerColors = footerColors;
        this.topColors = topColors;
        this.navColors = navColors;
        local = true;
        this.title = title;
    }

    /**
     * Remote scene: local stays false, the offset is fixed at .5, and the color arrays are taken
     * as the SceneSimple getters return them.
     */
    public Ambiance(SceneSimple sceneSimple) {
        video = Uri.parse(sceneSimple.videoUrl);
        audio = Uri.parse(sceneSimple.audioUrl);
        image = Uri.parse(sceneSimple.previewImg);
        offset = .5f;
        id = sceneSimple.id;
        this.title = sceneSimple.title;

        this.navColors = sceneSimple.getNavColors();
        this.topColors = sceneSimple.getTopColors();
        this.midColors = sceneSimple.getMidColors();
        this.footerColors = sceneSimple.getFooterColors();
        this.type = sceneSimple.type;
    }

    /**
     * Uri values are read with Uri's class loader, mirroring the writeParcelable calls.
     */
    public Ambiance(Parcel in) {
        this.id = in.readLong();
        this.audio = in.readParcelable(Uri.class.getClassLoader());
        this.image = in.readParcelable(Uri.class.getClassLoader());
        this.offset = in.readFloat();
        this.video = in.readParcelable(Uri.class.getClassLoader());
        this.midColors = in.createIntArray();
        this.footerColors = in.createIntArray();
        this.topColors = in.createIntArray();
        this.navColors = in.createIntArray();
        this.title = in.readString();
        this.type = in.readString();
        this.downloaded = in.readByte() != 0;
        this.downloading = in.readByte() != 0;
        this.index = in.readInt();
        this.local = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR so that Android can rebuild instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Ambiance> CREATOR = new Parcelable.Creator<Ambiance>() {
        @Override
        public Ambiance createFromParcel(Parcel source) {
            return new Ambiance(source);
        }

        @Override
        public Ambiance[] newArray(int size) {
            return new Ambiance[size];
        }
    };
}
