/*
 * Models an album with its voices, reader or master details, cover colors and type labels, as
 * parsed from JSON. The artist getters prefer the master's fields and fall back to the deprecated
 * reader fields. Each of them returns null or 0 while RestrictManager hides readers. Progress is a
 * percentage of voiceCount, and the last count used is kept in playedCount, which getProgress
 * reuses.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.text.TextUtils;

import app.state.RestrictManager;
import app.util.ValueUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumContent implements Serializable{
    private static final long serialVersionUID = 1978831204847689804L;

    private static final int[] DEFAULT_COVER_COLORS = {
            Color.parseColor("#FF5E6CAD"),
            Color.parseColor("#FF30318F"),
    };
    private static final int DEFAULT_COVER_BAR_COLOR = Color.parseColor("#4D000000");

    public long id;
    public String title;
    public String subTitle;
    public String cover;
    public String description;
    @Deprecated
    public String readerName;
    @Deprecated
    public String readerDesc;
    @Deprecated
    public String readerAvatar;
    public boolean collect;
    public int voiceCount;
    /**
     * Only its size is read in this class, as the played count in getMaxProgress.
     */
    public ArrayList<Long> playProgress;
    public Master master;
    public ArrayList<VoiceContent> voiceList;
    public long masterId;
    public String bannerImg;

    public String type;//语音类型
    public String typeText;
    public String typeTextCode;

    private int playedCount;

    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    public int[] coverBackgroundColors = DEFAULT_COVER_COLORS;
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    public int titleBackgroundColor = DEFAULT_COVER_BAR_COLOR;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlbumContent that = (AlbumContent) o;
        // equals leaves out playProgress, voiceList and playedCount, so albums that differ only in
        // those compare equal.
        return id == that.id && collect == that.collect && voiceCount == that.voiceCount && masterId == that.masterId && titleBackgroundColor == that.titleBackgroundColor && Objects.equals(title, that.title) && Objects.equals(subTitle, that.subTitle) && Objects.equals(cover, that.cover) && Objects.equals(description, that.description) && Objects.equals(readerName, that.readerName) && Objects.equals(readerDesc, that.readerDesc) && Objects.equals(readerAvatar, that.readerAvatar) && Objects.equals(master, that.master) && Arrays.equals(coverBackgroundColors, that.coverBackgroundColors) && Objects.equals(type, that.type) && Objects.equals(typeText, that.typeText) && Objects.equals(typeTextCode, that.typeTextCode) && Objects.equals(bannerImg, that.bannerImg);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(id, title, subTitle, cover, description, readerName, readerDesc, readerAvatar, collect, voiceCount, master, masterId, titleBackgroundColor, type, typeText, typeTextCode, bannerImg);
        result = 31 * result + Arrays.hashCode(coverBackgroundColors);
        return result;
    }

    public int getBarColor() {
		if (titleBackgroundColor != 0) {
			return titleBackgroundColor;
		}
		return DEFAULT_COVER_BAR_COLOR;
	}

    public String getArtistName() {
		if (RestrictManager.getInstance().isHideReader()) {
			return null;
		}
		// hasMaster already returns false when readers are hidden, so the master branch needs a
		// master id above 0 and a non-empty name; otherwise readerName is returned, which may
		// itself be null.
		if (hasMaster() && !TextUtils.isEmpty(master.name)) {
			return master.name;
		} else {
			return readerName;
		}
	}

	public String getArtistDesc() {
		if (RestrictManager.getInstance().isHideReader()) {
			return null;
		}
		if (hasMaster() && !TextUtils.isEmpty(master.introduction)) {
			return master.introduction;
		} else {
			return readerDesc;
		}
	}

	public String getArtistAvatar() {
		if (RestrictManager.getInstance().isHideReader()) {
			return null;
		}
		if (hasMaster() && !TextUtils.isEmpty(master.avatar)) {
			return master.avatar;
		} else {
			return readerAvatar;
		}
	}

	/**
	 * Returns 0 when readers are hidden, the master's id when a master with a positive id exists,
	 * and the masterId field otherwise.
	 */
	public long getMasterId() {
		if (RestrictManager.getInstance().isHideReader()) {
			return 0;
		}
		if (hasMaster()) {
			return master.id;
		} else {
			return masterId;
		}
	}

	public int[] getCoverColors() {
		return ValueUtils.firstValidArray(coverBackgroundColors, DEFAULT_COVER_COLORS);
	}

	/**
	 * True when either the name or the avatar resolves to non-empty text through the getters
	 * above, so hiding readers makes it false.
	 */
	public boolean hasReader() {
		return !TextUtils.isEmpty(getArtistName())
				|| !TextUtils.isEmpty(getArtistAvatar());
	}

	public boolean hasMaster() {
		if (RestrictManager.getInstance().isHideReader()) {
			return false;
		}
		return master != null && master.id > 0;
	}

	public int getVoiceCount() {
		// A loaded voice list wins over the server count: a list of 5 gives 5 even if voiceCount
		// says 12.
		if (voiceList != null && !voiceList.isEmpty()) {
			return voiceList.size();
		} else {
			return voiceCount;
		}
	}

	/**
	 * 根据播放进度计算冥想课的进度
	 * @param realProgress 播放进度
	 */
	public int getMaxProgress(int realProgress) {
		// The denominator is the voiceCount field, not getVoiceCount; zero or negative returns 0
		// before any division.
		if (voiceCount <= 0) {
			return 0;
		}
		int max = 0;

		if (playProgress != null && !playProgress.isEmpty()) {
			max = playProgress.size();
		}
		// Takes the larger of the played list's size and the given count: with 3 entries,
		// realProgress 5 and voiceCount 10, max is 5 and the result is 50.
		max = Math.max(max, realProgress);
		playedCount = max;
		return (int) (max * 100.0f / voiceCount);
	}

	/**
	 * Recomputes from the last stored count; before any getMaxProgress call playedCount is 0, so
	 * the list size alone decides.
	 */
	public int getProgress() {
		return getMaxProgress(playedCount);
	}

	public int getTypeColor() {
		return VoiceContent.TypeTextCode.getTypeColor(typeTextCode);
	}

	public String getTypeName() {
		if (!TextUtils.isEmpty(typeText)) {
			// Labels are remapped only for a non-empty typeText: the light-music switch rewrites
			// one label, and the meditation-label switch rewrites another while leaving other
			// labels unchanged. Without typeText the name comes from
			// VoiceContent.getTypeName(type).
			if (RestrictManager.getInstance().isLightMusic() && "音乐".equals(typeText)) {
				return "轻音乐";
			}
			if (RestrictManager.getInstance().isMeditationLabel()) {
				String displayText = typeText;
				if ("助眠冥想".equals(typeText)) {
					displayText = "催眠引导";
				}

				return displayText;
			}
			return typeText;
		}
		return VoiceContent.getTypeName(type);
	}

}
