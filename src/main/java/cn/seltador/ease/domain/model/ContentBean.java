/*
 * A feed item that wraps one content kind: text, course, quick-easy, album or voice. The kind is
 * decided by the first non-null field, checked in that order. Almost every accessor follows the
 * same chain, delegating to the matching content or returning null or false for kinds that lack
 * the value, and voice is the fall-through case. RestrictManager switches can hide durations, new
 * badges and unread marks, and UpcomingContent decides forecast and newest status by the id from
 * getId. Fall-through accessors dereference voiceContent, so an item with every content field null
 * throws NullPointerException there.
 */
package cn.seltador.ease.domain.model;

import app.state.RestrictManager;
import app.state.UpcomingContent;
import app.util.StringUtils;

import java.time.LocalDateTime;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentBean implements Serializable {
    public ContentBean() {
    }

    /**
     * Type code that refines a kind: "PRO_COURSE" splits courses and "TXT" marks text. The voice
     * constructor sets "V", but voice detection itself never reads this field.
     */
    public String type;
    public boolean isNew;
    public boolean isHot;
    public VoiceContent voiceContent;
    public AlbumContent albumContent;
    public QuickEasyContent quickEasyResp;
    public CourseContent courseResp;
    public TxtContent txtResp;
    /**
     * Parsed by LocalDateTimeDeserializer; it is not included in equals or hashCode.
     */
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public LocalDateTime showAt;

    public ContentBean(VoiceContent voiceContent) {
        this.voiceContent = voiceContent;
        type = "V";
    }

    /**
     * Only voice items can block playback; every other kind returns false before voiceContent is
     * reached.
     */
    public boolean blockPlay() {
        if (isTxtRes()) {
            return false;
        }
        if (isCourseRes()) {
            return false;
        }
        if (isQuickEasy()) {
            return false;
        }
        if (isAlbum()) {
            return false;
        }
        return voiceContent.blockPlay();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentBean that = (ContentBean) o;
        // showAt is left out, so two items that differ only in show time are equal.
        return isNew == that.isNew &&
                isHot == that.isHot &&
                Objects.equals(type, that.type) &&
                Objects.equals(voiceContent, that.voiceContent) &&
                Objects.equals(albumContent, that.albumContent) &&
                Objects.equals(quickEasyResp, that.quickEasyResp) &&
                Objects.equals(courseResp, that.courseResp) &&
                Objects.equals(txtResp, that.txtResp);
    }

    public String getArtistAvatar() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return albumContent.getArtistAvatar();
        }
        return voiceContent.getArtistAvatar();
    }

    public int getBarColor() {
        if (isTxtRes()) {
            return txtResp.getBarColor();
        }
        if (isCourseRes()) {
            return courseResp.getBarColor();
        }
        if (isQuickEasy()) {
            return quickEasyResp.getBarColor();
        }
        if (isAlbum()) {
            return albumContent.getBarColor();
        }
        return voiceContent.getBarColor();
    }

    /**
     * Non-voice kinds read their cover field directly, while voice goes through its getCover
     * method.
     */
    public String getCover() {
        if (isTxtRes()) {
            return txtResp.cover;
        }
        if (isCourseRes()) {
            return courseResp.cover;
        }
        if (isQuickEasy()) {
            return quickEasyResp.cover;
        }
        if (isAlbum()) {
            return albumContent.cover;
        }
        return voiceContent.getCover();
    }

    public int[] getCoverColors() {
        if (isTxtRes()) {
            return txtResp.getCoverColors();
        }
        if (isCourseRes()) {
            return courseResp.getCoverColors();
        }
        if (isQuickEasy()) {
            return quickEasyResp.getCoverColors();
        }
        if (isAlbum()) {
            return albumContent.getCoverColors();
        }
        return voiceContent.getCoverColors();
    }

    public String getDescription() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return quickEasyResp.description;
        }
        if (isAlbum()) {
            return albumContent.description;
        }
        return voiceContent.description;
    }

    /**
     * Only voice items have a duration, and RestrictManager can hide it. getDurationCh below
     * ignores that switch and uses the album-style voice duration.
     */
    public String getDuration() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return null;
        }
        if (RestrictManager.getInstance().isHideDuration()) {
            return null;
        }
        return voiceContent.getDuration();
    }

    public String getDurationCh() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return null;
        }
        return voiceContent.getDurationInAlbum();
    }

    /**
     * The id of whichever content is active; isForecast and isNew use it to query UpcomingContent.
     */
    public long getId() {
        if (isTxtRes()) {
            return txtResp.id;
        }
        if (isCourseRes()) {
            return courseResp.id;
        }
        if (isQuickEasy()) {
            return quickEasyResp.id;
        }
        if (isAlbum()) {
            return albumContent.id;
        }
        return voiceContent.id;
    }

    /**
     * For albums both the player and promote titles are the album title, while voice keeps
     * separate playerTitle and promoteTitle fields.
     */
    public String getPlayerTitle() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return albumContent.title;
        }
        return voiceContent.playerTitle;
    }

    public String getPromoteTitle() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return albumContent.title;
        }
        return voiceContent.promoteTitle;
    }

    public String getReader() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return albumContent.getArtistName();
        }
        return voiceContent.getArtistName();
    }

    /**
     * getTitle is null for text, course and quick-easy items, so this wrapper is the one to use
     * where a string is required.
     */
    public String getSafeTitle() {
        return StringUtils.orEmpty(getTitle());
    }

    public String getSubTitle() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return albumContent.subTitle;
        }
        return voiceContent.subTitle;
    }

    public String getTitle() {
        if (isTxtRes()) {
            return null;
        }
        if (isCourseRes()) {
            return null;
        }
        if (isQuickEasy()) {
            return null;
        }
        if (isAlbum()) {
            return albumContent.title;
        }
        return voiceContent.getTitle();
    }

    public int getTypeColor() {
        if (isTxtRes()) {
            return txtResp.getTypeColor();
        }
        if (isCourseRes()) {
            return courseResp.getTypeColor();
        }
        if (isQuickEasy()) {
            return quickEasyResp.getTypeColor();
        }
        if (isAlbum()) {
            return albumContent.getTypeColor();
        }
        return voiceContent.getTypeColor();
    }

    public String getTypeName() {
        if (isTxtRes()) {
            return txtResp.getTypeName();
        }
        if (isCourseRes()) {
            return courseResp.getTypeName();
        }
        if (isQuickEasy()) {
            return quickEasyResp.getTypeName();
        }
        if (isAlbum()) {
            return albumContent.getTypeName();
        }
        return voiceContent.getTypeName();
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, isNew, isHot, voiceContent, albumContent, quickEasyResp, courseResp, txtResp);
    }

    public boolean isAlbum() {
        return albumContent != null;
    }

    private static final String ALBUM_COURSE_TYPE_NAME = "减压冥想";

    /**
     * Matches the type name of any kind against a fixed Chinese label, so a non-album item whose
     * type name equals the label also counts.
     */
    public boolean isAlbumCourse() {
        return ALBUM_COURSE_TYPE_NAME.equals(getTypeName());
    }

    /**
     * With courseResp set, type decides the subkind: "PRO_COURSE" makes isPreCourse true and
     * isCourse false. isCourseRes is true in both cases and is the check the accessors use.
     */
    public boolean isCourse() {
        return courseResp != null && !"PRO_COURSE".equals(type);
    }

    public boolean isCourseRes() {
        return courseResp != null;
    }

    public boolean isForecast() {
        return UpcomingContent.getInstance().isUpcoming(this.getId());
    }

    public boolean isHot() {
        return isHot;
    }

    /**
     * The hide switch takes precedence. Otherwise the new-icon switch asks UpcomingContent by id,
     * and only when neither applies is the JSON isNew flag used.
     */
    public boolean isNew() {
        if (RestrictManager.getInstance().isHideNewIcon()) {
            return false;
        }
        if (RestrictManager.getInstance().isNewIconOrActive()) {
            return UpcomingContent.getInstance().isNewest(this.getId());
        }
        return isNew;
    }

    public boolean isPreCourse() {
        return courseResp != null && "PRO_COURSE".equals(type);
    }

    public boolean isQuickEasy() {
        return quickEasyResp != null;
    }

    /**
     * Also requires type "TXT", whereas isTxtRes, which the accessors use, checks only that
     * txtResp is set.
     */
    public boolean isTxt() {
        return txtResp != null && "TXT".equals(type);
    }

    public boolean isTxtRes() {
        return txtResp != null;
    }

    /**
     * Only voice content can be unread, and setListened clears the flag in place.
     */
    public boolean isUnRead() {
        return voiceContent != null
                && !voiceContent.listened;
    }

    public boolean isVip() {
        if (isTxtRes()) {
            return false;
        }
        if (isCourseRes()) {
            return false;
        }
        if (isQuickEasy()) {
            return false;
        }
        if (isAlbum()) {
            return false;
        }
        return voiceContent.isVip();
    }

    /**
     * Returns false rather than dereferencing when voiceContent is null, unlike the fall-through
     * accessors.
     */
    public boolean isVoice() {
        return !isTxtRes()
                && !isCourseRes()
                && !isQuickEasy()
                && !isAlbum()
                && voiceContent != null
                ;
    }

    public void setListened() {
        if (voiceContent != null) {
            voiceContent.listened = true;
        }
    }

    public boolean showLock() {
        if (isTxtRes()) {
            return false;
        }
        if (isCourseRes()) {
            return false;
        }
        if (isQuickEasy()) {
            return false;
        }
        if (isAlbum()) {
            return false;
        }
        return voiceContent.showLock();
    }

    /**
     * Never shown while voice is allowed. Otherwise it reads the raw isNew field, not the isNew()
     * method, so the new-icon switches have no effect here. For example, an unlistened voice item
     * that is not hot and has isNew false shows the mark even when UpcomingContent reports it as
     * newest.
     */
    public boolean showUnRead() {
        if (RestrictManager.getInstance().isVoiceAllowed()) {
            return false;
        }
        return !isHot
                && !isNew
                && isUnRead()
                && !isTxtRes()
                && !isCourseRes()
                && !isQuickEasy()
                && !isAlbum()
                && this.voiceContent != null;
    }

    private static final long serialVersionUID = 8990299854738311897L;
}
