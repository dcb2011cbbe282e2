/*
 * Models one promoted item that points at a voice, an album or a questionnaire link, either parsed
 * from JSON or built from a ContentBean. fromContentBean copies a ContentBean's fields and keeps
 * the source object. toContentBean returns that source, or builds one and caches it on first call.
 * The display getters combine raw fields with RestrictManager switches and UpcomingContent
 * lookups, so the same bean can show different titles, durations and badges under different
 * settings.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.text.TextUtils;

import app.state.RestrictManager;
import app.state.UpcomingContent;
import app.util.ValueUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

import com.socks.library.KLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdBean implements Serializable{

    private static final long serialVersionUID = -1951963462560636765L;

    private static final String ALBUM_COURSE_TYPE_NAME = "减压冥想";
    /**
     * Fallback gradient kept when the JSON has no cover colors; getCoverColors also falls back to
     * it through ValueUtils.firstValidArray.
     */
    private static final int[] DEFAULT_COVER_COLORS = {
			Color.parseColor("#FF5E6CAD"),
			Color.parseColor("#FF30318F"),
	};
	private static final int DEFAULT_COVER_BAR_COLOR = Color.parseColor("#4D000000");

	public String code;

	public String targetType;
    public long targetId;
    public String targetTitle;
    public String targetSubTitle;
    
    public String img;
    public String questionnaireUrl;
    public boolean isNew;
    public boolean isHot;
    public long duration;
    public String typeText;
    @JsonProperty(value = "mediaSingleResp")
    public VoiceContent voiceContent;
    public AlbumContent albumContent;

    /**
     * Nulls.SKIP keeps the defaults when the JSON field is present but null; the named
     * deserializers produce the int values otherwise.
     */
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    public int[] coverBackgroundColors = DEFAULT_COVER_COLORS;
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    public int titleBackgroundColor = DEFAULT_COVER_BAR_COLOR;

    /**
     * Set by fromContentBean or lazily by toContentBean, and it takes part in equals and hashCode.
     */
    private ContentBean contentBean;

    public static AdBean fromContentBean(ContentBean contentBean, String code) {
    	AdBean ad = new AdBean();
    	ad.contentBean = contentBean;

    	ad.voiceContent = contentBean.voiceContent;
    	ad.albumContent = contentBean.albumContent;
    	ad.isNew = contentBean.isNew;
    	ad.isHot = contentBean.isHot;
    	ad.coverBackgroundColors = contentBean.getCoverColors();
    	ad.titleBackgroundColor = contentBean.getBarColor();
    	ad.code = code;

		// When the ContentBean holds both a voice and an album, the album block runs second and
		// overwrites type, id, title, subtitle and image, while typeText and duration keep the
		// voice's values.
		Optional.ofNullable(contentBean.voiceContent)
				.ifPresent(voice -> {
					// "V" and "A" are the values that isVoice and isAlbum test for.
					ad.targetType = "V";
					ad.typeText = voice.typeText;
					ad.duration = voice.duration;
					ad.targetId = voice.id;
					ad.targetTitle = voice.getTitle();
					ad.targetSubTitle = voice.subTitle;
					ad.img = voice.bannerImg;
				});

		Optional.ofNullable(contentBean.albumContent)
				.ifPresent(album -> {
					ad.targetType = "A";

					ad.targetId = album.id;
					ad.targetTitle = album.title;
					ad.targetSubTitle = album.subTitle;
					ad.img = album.bannerImg;
				});

		return ad;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdBean adBean = (AdBean) o;
        // Compares every field, contentBean included; coverBackgroundColors goes through
        // Arrays.equals because arrays otherwise compare by identity.
        return targetId == adBean.targetId && isNew == adBean.isNew && isHot == adBean.isHot && duration == adBean.duration && titleBackgroundColor == adBean.titleBackgroundColor && Objects.equals(code, adBean.code) && Objects.equals(targetType, adBean.targetType) && Objects.equals(targetTitle, adBean.targetTitle) && Objects.equals(targetSubTitle, adBean.targetSubTitle) && Objects.equals(img, adBean.img) && Objects.equals(questionnaireUrl, adBean.questionnaireUrl) && Objects.equals(typeText, adBean.typeText) && Objects.equals(voiceContent, adBean.voiceContent) && Objects.equals(albumContent, adBean.albumContent) && Arrays.equals(coverBackgroundColors, adBean.coverBackgroundColors) && Objects.equals(contentBean, adBean.contentBean);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(code, targetType, targetId, targetTitle, targetSubTitle, img, questionnaireUrl, isNew, isHot, duration, typeText, voiceContent, albumContent, titleBackgroundColor, contentBean);
        result = 31 * result + Arrays.hashCode(coverBackgroundColors);
        return result;
    }

    public int getBarColor() {
		// A color of 0 counts as unset and is replaced by the default bar color.
		if (titleBackgroundColor != 0) {
			return titleBackgroundColor;
		}
		return DEFAULT_COVER_BAR_COLOR;
	}

	public int[] getCoverColors() {
		return ValueUtils.firstValidArray(coverBackgroundColors, DEFAULT_COVER_COLORS);
	}

	public String getDuration() {
    	// Zero, questionnaire links and the hide-duration switch all give null. Otherwise the
    	// value is divided by 60 with integer division and never shown as less than 1: 90 becomes
    	// "1min", 30 also "1min", 600 becomes "10min".
    	if (duration == 0 || isLink()) {
			return null;
		} else {
			if (RestrictManager.getInstance().isHideDuration()) {
				return null;
			} else {
				return Math.max(duration / 60, 1) + "min";
			}
		}
    }

	public String getTitle() {
		// The voice's promote title replaces the target title only when the switch is on and the
		// text is non-empty.
		String promoteTitle = Optional.ofNullable(voiceContent).map(content -> content.promoteTitle).orElse(null);
		if (RestrictManager.getInstance().isPromoteTitle() && !TextUtils.isEmpty(promoteTitle)) {
			return promoteTitle;
		}
		return targetTitle;
	}

	public String getTypeName() {
		// The bean's own typeText wins; otherwise the voice, then the album, supplies the name.
		if(!TextUtils.isEmpty(typeText)){
			return typeText;
		}else if(voiceContent != null){
			return voiceContent.getTypeName();
		}else if(albumContent != null){
			return albumContent.getTypeName();
		}else{
			return null;
		}
	}

	/**
     * 是否显示未读标记
     */
    public boolean showUnRead() {
    	// Under the voice-allowed switch no mark is shown. Otherwise the item must be a plain
    	// voice: not hot, not new, not a link, with no album, a voice present and isUnRead true.
    	if (RestrictManager.getInstance().isVoiceAllowed()) {
			return false;
		} else {
			return !this.isHot && !this.isNew
					&& isUnRead() && !isLink()
					&& albumContent == null
					&& voiceContent != null;
		}
    }

    public boolean isUnRead() {
		return false;
	}

    /**
     * 转换为ContentBean
     */
    public ContentBean toContentBean() {
    	// Returns null when neither a voice nor an album is set; a cached contentBean is returned
    	// as it is, even if this bean's fields changed after it was built.
    	if (voiceContent == null && albumContent == null) {
    		KLog.debug("ad with null content");
    		return null;
    	}
    	if (contentBean == null) {
    		contentBean = new ContentBean();

    		contentBean.voiceContent = this.voiceContent;
    		contentBean.albumContent = this.albumContent;
    		contentBean.isHot = this.isHot;
    		contentBean.isNew = this.isNew;
    		contentBean.type = this.targetType;
    	}
    	return contentBean;
    }
    
    public boolean isVoice() {
        // equalsIgnoreCase means "v" also counts.
        return "V".equalsIgnoreCase(targetType);//语音
    }

    public boolean isAlbum() {
        return "A".equalsIgnoreCase(targetType);
    }

    public boolean isLink() {
        return "QUESTIONNAIRE".equalsIgnoreCase(targetType);//问卷
    }

    public boolean isVip(){
        if(voiceContent != null) {
            return voiceContent.isVip();//VIP标识
        }
        return false;
    }

    /**
     * 是否近期上线
     */
    public boolean isForecast(){
        return UpcomingContent.getInstance().isUpcoming(targetId);
    }

    /**
     * Hot内容
     */
    public boolean isHot() {
        return isHot;
    }

	/**
	 * New内容
	 */
	public boolean isNew() {
    	// The hide switch is checked first. Then the new-icon-or-active switch replaces the server
    	// flag with the UpcomingContent newest lookup by targetId, and only otherwise is the isNew
    	// field used.
    	if (RestrictManager.getInstance().isHideNewIcon()) {
    		return false;
		}
    	if (RestrictManager.getInstance().isNewIconOrActive()) {
			return UpcomingContent.getInstance().isNewest(targetId);
		}
		return isNew;
	}

    /**
     * 是否减压冥想课程
     */
	public boolean isAlbumCourse() {
		// Compares against the fixed course type name, so the result follows getTypeName and thus
		// typeText or the voice's or album's type.
		return ALBUM_COURSE_TYPE_NAME.equals(getTypeName());
	}
}
