/*
 * Models one audio item (URLs, covers, duration, type code, narrator, VIP and unlock data) that
 * Jackson fills from JSON and that Android passes between components as a Parcelable. Most getters
 * check flags on the RestrictManager singleton to choose between the base fields, the ...ForAB
 * alternates, the promote title, or a hidden narrator. Lock checks combine isVip(), UserSession
 * VIP state, RestrictManager pay flags, the unlock end time and UnlockManager. The trial window is
 * parsed from forFreeDuration on first use and cached. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.share.ShareInfo;
import app.state.DownloadManager;
import app.state.RestrictManager;
import app.state.UnlockManager;
import app.state.UserSession;
import app.state.UpcomingContent;
import app.util.DateUtils;
import app.util.ValueUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * JSON properties with no matching field are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceContent implements Serializable, Parcelable, ShareInfo {

    public static final String TYPE_DAILY_EASE = "DAILY_EASE";
    public static final String TYPE_QUICK_EASY = "QUICK_EASY";
    public static final String TYPE_MUSIC = "MUSIC";
    public static final String TYPE_STORY = "STORY";
    public static final String TYPE_MEDITATION = "MEDITATION";
    public static final String TYPE_WHITE_NOISE = "WHITE_NOISE";
    public static final String TYPE_ASMR = "ASMR";
    public static final String TYPE_COURSE = "COURSE";
    public static final String TYPE_TXT = "TXT";

    /**
     * Changing this value makes streams written with the old value fail to deserialize through
     * Java serialization.
     */
    private static final long serialVersionUID = -6536942521268759314L;
    /**
     * The constructor assigns this same array to each new instance, so writing into an instance's
     * default coverBackgroundColors would change it for every instance.
     */
    private static final int[] DEFAULT_COVER_COLORS = {Color.parseColor("#FF5E6CAD"), Color.parseColor("#FF30318F")};
    private static final int DEFAULT_COVER_BAR_COLOR = Color.parseColor("#4D000000");

    public long id;
    public String title;
    public String subTitle;
    public String voiceUrl;
    public String fgVoiceUrl;
    public String bgVoiceUrl;
    public String videoUrl;
    public long duration;
    @Deprecated
    public String readerName;
    @Deprecated
    public String readerAvatar;
    public String authorName;
    public String description;
    public boolean isVip;
    public String cover;
    public String playerTitle;
    public String playerCover;
    public boolean collect;
    public boolean downloaded;
    public boolean listened;
    public boolean downloading;
    public boolean played;
    public long voiceId;
    public Long albumId;
    public String menuId;
    public String type;// 分类编码
    public String typeText;// 分类名
    public String typeTextCode;// 分类文本背景色
    public Master master;
    public long masterId;
    /**
     * Nulls.SKIP leaves the constructor default in place when the JSON value is null; the custom
     * deserializer turns the JSON value into color ints.
     */
    @Nullable
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    public int[] coverBackgroundColors;
    /**
     * If this ends up 0, getBarColor substitutes the default bar color.
     */
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    public int titleBackgroundColor;
    public long dailyEaseDate;
    public boolean isBetterSleep;
    public boolean isRelax;
    /**
     * Index 0 is the trial start and index 1 the trial end, each parsed by toTimeMs into
     * milliseconds.
     */
    public List<String> forFreeDuration;// 免费体验时间
    /**
     * Read from the JSON key unlockedEndTime and used as epoch milliseconds by getUnlockEndDate; 0
     * or negative means no unlock end.
     */
    @JsonProperty("unlockedEndTime")
    public long unlockEndDate;
    public boolean forAB;// ab算法显示数据

    /**
     * Each ...ForAB field replaces its base field only when isForAB() is true and the alternate is
     * non-empty or, for the duration, above 0.
     */
    public String audioUrlForAB;
    public String fgVoiceUrlForAB;
    public String bgVoiceUrlForAB;
    public String coverForAB;
    public String playerCoverForAB;
    public long audioDurationForAB;
    public String bannerImg;
    public String promoteTitle;

    /**
     * Lazy caches for getTrialStart and getTrialEnd, where null means not yet computed; they are
     * transient and not parceled, so a copy from a stream or a Parcel recomputes them.
     */
    private transient Long trialStart;
    private transient Long trialEnd;

    /**
     * Used by Jackson; presets the color defaults so null JSON values, which are skipped, leave
     * them in place.
     */
    public VoiceContent() {
        coverBackgroundColors = DEFAULT_COVER_COLORS;
        titleBackgroundColor = DEFAULT_COVER_BAR_COLOR;
    }

    /**
     * Moments share title chosen by exact type code; a null type or a code not listed, such as
     * QUICK_EASY, COURSE or TXT, gives an empty string.
     */
    private String getShareCircleTitle() {
        if (this.type == null) {
            return "";
        }
        switch (this.type) {
            case TYPE_STORY:
                return "听Ease助眠故事《" + playerTitle + "》，一夜好睡";
            case TYPE_MEDITATION:
                return "和我一起练习《" + playerTitle + "》，放松一会儿";
            case TYPE_MUSIC:
            case TYPE_WHITE_NOISE:
            case TYPE_ASMR:
                return "和我一起听《" + playerTitle + "》，放松一会儿";
            case TYPE_DAILY_EASE:
                return "和我一起放松一会儿";
            default:
                return "";
        }
    }

    /**
     * Alternate share titles, used for every target when RestrictManager.isShareDownload() is on.
     */
    private String getShareCircleTitleB() {
        if (this.type == null) {
            return "";
        }
        switch (this.type) {
            case TYPE_STORY:
                return "我听催眠引导《" + playerTitle + "》睡了个好觉";
            case TYPE_MEDITATION:
                return "我听冥想《" + playerTitle + "》放松减压，改善睡眠";
            case TYPE_MUSIC:
                return "我听轻音乐《" + playerTitle + "》放松减压，改善睡眠";
            case TYPE_WHITE_NOISE:
                return "我听白噪音《" + playerTitle + "》放松减压，改善睡眠";
            case TYPE_ASMR:
                return "我听ASMR《" + playerTitle + "》放松减压，改善睡眠";
            case TYPE_DAILY_EASE:
                return "我听《每日减压》放松了压力";
            default:
                return "";
        }
    }

    /**
     * Matches getShareCircleTitle except for DAILY_EASE, which gets its own chat title.
     */
    private String getShareWeChatTitle() {
        if (this.type == null) {
            return "";
        }
        switch (this.type) {
            case TYPE_STORY:
                return "听Ease助眠故事《" + playerTitle + "》，一夜好睡";
            case TYPE_MEDITATION:
                return "和我一起练习《" + playerTitle + "》，放松一会儿";
            case TYPE_MUSIC:
            case TYPE_WHITE_NOISE:
            case TYPE_ASMR:
                return "和我一起听《" + playerTitle + "》，放松一会儿";
            case TYPE_DAILY_EASE:
                return "和我一起听《每日减压》栏目吧";
            default:
                return "";
        }
    }

    /**
     * Alternate share descriptions, used when isShareDownload() is on; ASMR and DAILY_EASE share
     * one text.
     */
    private String getShareDescriptionB() {
        if (this.type == null) {
            return "";
        }
        switch (this.type) {
            case TYPE_STORY:
                return "和我一起来改善睡眠吧！";
            case TYPE_MEDITATION:
                return "和我一起来助眠减压吧！";
            case TYPE_MUSIC:
                return "让我们一起被音乐治愈吧！";
            case TYPE_ASMR:
            case TYPE_DAILY_EASE:
                return "和我一起放松压力吧！";
            case TYPE_WHITE_NOISE:
                return "和我一起走进大自然吧！";
            default:
                return "";
        }
    }

    /**
     * Both conditions must hold: the global voice PK flag and the item's own forAB marker from the
     * server.
     */
    private boolean isForAB() {
        return RestrictManager.getInstance().isVoicePk() && forAB;
    }

    /**
     * Prefixes "00:" so an "mm:ss" value parses as a time of day, e.g. "02:30" becomes "00:02:30",
     * which is 150 seconds, or 150000 ms. An empty or null value gives 0. A value that already
     * holds hours, such as "00:02:00", becomes "00:00:02:00" and throws a parse exception.
     */
    public static long toTimeMs(String pValue) throws Exception {
        if (TextUtils.isEmpty(pValue)) {
            return 0;
        }
        //00:02:00
        return LocalTime.parse(String.format("00:%s", pValue)).toSecondOfDay() * 1L * 1000;
    }

    /**
     * An empty promoteTitle falls back to title even when the promote flag is on.
     */
    public String getTitle() {
        if (RestrictManager.getInstance().isPromoteTitle() && !TextUtils.isEmpty(promoteTitle)) {
            return promoteTitle;
        }
        return this.title;
    }

    /**
     * hasTrial() returns true in this class, so this evaluates to false.
     */
    public boolean blockPlay() {
        return showLock() && !hasTrial();
    }

    /**
     * QUICK_EASY items never qualify, even when isRelax or isBetterSleep is set.
     */
    public boolean canClaimAward() {
        if (TYPE_QUICK_EASY.equals(this.type)) {
            return false;
        }
        return this.isRelax || this.isBetterSleep;
    }

    /**
     * Type is matched ignoring case, unlike the switch statements elsewhere, and the hide-share
     * flag overrides every type.
     */
    public boolean canShare() {
        if (RestrictManager.getInstance().isHideShareVoice()) {
            return false;
        }
        return TYPE_STORY.equalsIgnoreCase(type) || TYPE_MEDITATION.equalsIgnoreCase(type)
                || TYPE_MUSIC.equalsIgnoreCase(type) || TYPE_WHITE_NOISE.equalsIgnoreCase(type)
                || TYPE_ASMR.equalsIgnoreCase(type) || TYPE_DAILY_EASE.equalsIgnoreCase(type);
    }

    /**
     * Compares only the fields also hashed in hashCode; both methods must change together. isVip
     * here is the raw field, not the flag-dependent isVip().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VoiceContent content = (VoiceContent) o;
        return id == content.id && duration == content.duration && Objects.equals(playerTitle, content.playerTitle) && Objects.equals(subTitle, content.subTitle) && Objects.equals(voiceUrl, content.voiceUrl) && Objects.equals(authorName, content.authorName) && Objects.equals(description, content.description) && Objects.equals(isVip, content.isVip) && Objects.equals(playerCover, content.playerCover);
    }

    /**
     * Avatar source order: nothing if the narrator is hidden, then a non-empty master avatar, then
     * the deprecated readerAvatar.
     */
    public String getArtistAvatar() {
        if (RestrictManager.getInstance().isHideReader()) {
            return null;
        }
        if (hasMaster() && !TextUtils.isEmpty(master.avatar)) {
            return master.avatar;
        }
        return this.readerAvatar;
    }

    /**
     * Unlike name and avatar, there is no reader fallback, so an item without a master gets null.
     */
    public String getArtistDesc() {
        if (RestrictManager.getInstance().isHideReader()) {
            return null;
        }
        if (hasMaster() && !TextUtils.isEmpty(master.introduction)) {
            return master.introduction;
        }
        return null;
    }

    public String getArtistName() {
        if (RestrictManager.getInstance().isHideReader()) {
            return null;
        }
        if (hasMaster() && !TextUtils.isEmpty(master.name)) {
            return master.name;
        }
        return this.readerName;
    }

    /**
     * The duration is in seconds, as getDurationMs multiplies by 1000 and getDuration divides by
     * 60.
     */
    public long getAudioDuration() {
        if (isForAB() && audioDurationForAB > 0) {
            return audioDurationForAB;
        }
        return this.duration;
    }

    /**
     * 0 can come from the JSON deserializer or a Parcel that held 0, and is replaced by the
     * default bar color.
     */
    public int getBarColor() {
        int color = this.titleBackgroundColor;
        if (color == 0) {
            color = DEFAULT_COVER_BAR_COLOR;
        }
        return color;
    }

    /**
     * Like the other URL and cover getters, the AB value wins only if isForAB() is true and it is
     * non-empty.
     */
    public String getBgVoiceUrl() {
        if (isForAB() && !TextUtils.isEmpty(bgVoiceUrlForAB)) {
            return bgVoiceUrlForAB;
        }
        return this.bgVoiceUrl;
    }

    public String getCover() {
        if (isForAB() && !TextUtils.isEmpty(coverForAB)) {
            return coverForAB;
        }
        return cover;
    }

    /**
     * Passes the instance colors and the default pair to ValueUtils.firstValidArray, so a Parcel
     * copy whose array came back null still has a candidate.
     */
    @NonNull
    public int[] getCoverColors() {
        return ValueUtils.firstValidArray(this.coverBackgroundColors, DEFAULT_COVER_COLORS);
    }

    /**
     * Integer minutes, rounded down, with a floor of 1: 30 s gives 0, shown as "1min"; 150 s gives
     * "2min".
     */
    public String getDuration() {

        return Math.max(getAudioDuration() / 60L, 1L) + "min";
    }

    /**
     * Same computation as getDuration, with a different unit label for album lists.
     */
    public String getDurationInAlbum() {

        return Math.max(getAudioDuration() / 60L, 1L) + "分钟";
    }

    public long getDurationMs() {
        return getAudioDuration() * 1000;
    }

    public String getFgVoiceUrl() {
        if (isForAB() && !TextUtils.isEmpty(fgVoiceUrlForAB)) {
            return fgVoiceUrlForAB;
        }
        return this.fgVoiceUrl;
    }

    /**
     * Returns 0 when the narrator is hidden; a valid master object's id takes priority over the
     * masterId field.
     */
    public long getMasterId() {
        if (RestrictManager.getInstance().isHideReader()) {
            return 0;
        }
        if (hasMaster()) {
            return master.id;
        }
        return masterId;
    }

    /**
     * The background track URL, after the AB choice.
     */
    public String getMelody() {
        return getBgVoiceUrl();
    }

    public String getPlayerCover() {
        if (isForAB() && !TextUtils.isEmpty(playerCoverForAB)) {
            return playerCoverForAB;
        }
        return this.playerCover;
    }

    @Nullable
    @Override
    public String getShareCoverUrl() {
        return getPlayerCover();
    }

    /**
     * isMomentsSharing is not used here; the share-download flag is checked first, then DAILY_EASE
     * gets a fixed text, then description.
     */
    @Nullable
    @Override
    public String getShareDescription(boolean isMomentsSharing) {
        if (RestrictManager.getInstance().isShareDownload()) {
            return getShareDescriptionB();
        }
        if (TYPE_DAILY_EASE.equals(this.type)) {
            return "快速放松身心";
        }
        return this.description;
    }

    /**
     * No link is provided for this content.
     */
    @Nullable
    @Override
    public String getShareUrl() {
        return null;
    }

    /**
     * The share-download flag overrides the target; otherwise moments and WeChat chat titles
     * differ only for DAILY_EASE.
     */
    @Nullable
    @Override
    public String getShareTitle(boolean isMomentsSharing) {
        if (RestrictManager.getInstance().isShareDownload()) {
            return getShareCircleTitleB();
        }
        if (isMomentsSharing) {
            return getShareCircleTitle();
        }
        return getShareWeChatTitle();
    }

    /**
     * Defaults to 2 minutes (120000 ms) when the list has fewer than two entries. If parsing
     * throws, the default stays because the assignment never runs. Example: ["00:30", "03:00"]
     * gives 180000. The result is cached, so later edits to forFreeDuration are ignored.
     */
    public long getTrialEnd() {
        if (trialEnd == null) {
            trialEnd = 2 * 60 * 1000L;
            if (forFreeDuration != null && forFreeDuration.size() > 1) {
                try {
                    String duration = forFreeDuration.get(1);
                    trialEnd = toTimeMs(duration);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return trialEnd != null ? trialEnd : 0;
    }

    /**
     * Defaults to 0 and keeps 0 if the first entry fails to parse, e.g. ["00:30", ...] gives
     * 30000; cached like getTrialEnd.
     */
    public long getTrialStart() {
        if (trialStart == null) {
            trialStart = 0L;
            if (forFreeDuration != null && !forFreeDuration.isEmpty()) {
                try {
                    String duration = forFreeDuration.get(0);
                    trialStart = toTimeMs(duration);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return trialStart != null ? trialStart : 0;
    }

    /**
     * typeTextCode must equal an enum constant name exactly; anything else, including null, gets
     * the default color.
     */
    public int getTypeColor() {
        return TypeTextCode.getTypeColor(this.typeTextCode);
    }

    /**
     * A server-supplied typeText is used first, with some labels replaced under RestrictManager
     * flags; only an empty typeText falls back to mapping the type code.
     */
    public String getTypeName() {

        if (!TextUtils.isEmpty(this.typeText)) {
            if (RestrictManager.getInstance().isHypnosisHeal() && "助眠故事".equals(typeText)) {
                if (RestrictManager.getInstance().isDeepHypnosis()) {
                    if (RestrictManager.getInstance().isSleepPut()) {
                        return "催眠哄睡";
                    }
                    return "催眠引导";
                }
                return "催眠故事";
            }
            if (RestrictManager.getInstance().isMeditationLabel() && "助眠冥想".equals(typeText)) {
                return "催眠引导";
            }
            if (RestrictManager.getInstance().isLightMusic() && "音乐".equals(typeText)) {
                return "轻音乐";
            }
            return this.typeText;
        }
        return getTypeName(this.type);
    }

    /**
     * Returns a new Date on each call, or null when no positive end time is set.
     */
    public Date getUnlockEndDate() {
        if (unlockEndDate <= 0) return null;
        return new Date(unlockEndDate);
    }

    /**
     * Both mixed-BGM and multi-track playback start from the foreground URL; other items play the
     * single voice URL.
     */
    public String getVoice() {
        if (shouldMixBgm()) {
            return getFgVoiceUrl();
        }
        if (isMultiTrack()) {
            return getFgVoiceUrl();
        }
        return getVoiceUrl();
    }

    public String getVoiceUrl() {
        if (isForAB() && !TextUtils.isEmpty(audioUrlForAB)) {
            return audioUrlForAB;
        }
        return this.voiceUrl;
    }

    /**
     * A master is counted only when it has a positive id and the narrator is not hidden.
     */
    public boolean hasMaster() {
        if (RestrictManager.getInstance().isHideReader()) {
            return false;
        }
        return this.master != null && this.master.id > 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, playerTitle, subTitle, voiceUrl, duration, authorName, description, isVip, playerCover);
    }

    public boolean hasTrial() {
        return true;
    }

    /**
     * Null or any type other than QUICK_EASY, ignoring case, counts as true.
     */
    public boolean isAhaSource() {
        return !TYPE_QUICK_EASY.equalsIgnoreCase(type);
    }

    /**
     * The cache check follows getVoice's track choice: mixed-BGM checks only the foreground file,
     * multi-track needs both files, and other items check the single URL.
     */
    public boolean isCached() {
        if (shouldMixBgm()) {
            return DownloadManager.getInstance().isCached(getFgVoiceUrl());
        }
        if (isMultiTrack()) {
            return DownloadManager.getInstance().isCached(getBgVoiceUrl()) && DownloadManager.getInstance().isCached(getFgVoiceUrl());
        }
        return DownloadManager.getInstance().isCached(getVoiceUrl());
    }

    public boolean isForecast() {
        return UpcomingContent.getInstance().isUpcoming(this.id);
    }

    /**
     * Compares calendar dates; dailyEaseDate is epoch milliseconds, so an unset 0 maps to 1970 and
     * gives false.
     */
    public boolean isFromToday() {
        LocalDate today = LocalDate.now();
        LocalDate voiceDate = DateUtils.toLocalDate(new Date(this.dailyEaseDate));
        return Objects.equals(today, voiceDate);
    }

    /**
     * Same as showLock, except the VIP-not-pay case applies without the pay-showed flag.
     */
    public boolean isLockedAfterMarkLock() {
        boolean vipNotPay = UserSession.getInstance().isVipNotPay();
        return isVip() && (!UserSession.getInstance().isVip() || vipNotPay) && !isUnlocked();
    }

    /**
     * Music, white noise and ASMR are always excluded; QUICK_EASY is also excluded only while
     * splash is allowed.
     */
    public boolean isMaintainMedia() {
        if (RestrictManager.getInstance().isSplashAllowed()) {
            return !TYPE_QUICK_EASY.equals(this.type)
                    && !TYPE_WHITE_NOISE.equals(this.type)
                    && !TYPE_MUSIC.equals(this.type)
                    && !TYPE_ASMR.equals(this.type);
        }
        return !TYPE_WHITE_NOISE.equals(this.type)
                && !TYPE_MUSIC.equals(this.type)
                && !TYPE_ASMR.equals(this.type);
    }

    /**
     * Uses the AB-resolved URLs, so the result can change with the voice PK flag.
     */
    public boolean isMultiTrack() {
        return !TextUtils.isEmpty(getFgVoiceUrl()) && !TextUtils.isEmpty(getBgVoiceUrl());
    }

    public boolean isMusicOrNoise() {
        return TYPE_MUSIC.equalsIgnoreCase(type) || TYPE_WHITE_NOISE.equalsIgnoreCase(type);
    }

    public boolean isNoise() {
        return TYPE_WHITE_NOISE.equalsIgnoreCase(type);
    }

    public boolean isStory() {
        return TYPE_STORY.equalsIgnoreCase(type);
    }

    /**
     * Identical to showLock.
     */
    public boolean isTrial() {
        return showLock();
    }

    /**
     * An end time still in the future unlocks the item directly; no end time, or a past one, falls
     * back to UnlockManager's per-id record.
     */
    public boolean isUnlocked() {
        Date unlockEndDate = getUnlockEndDate();
        boolean unlockExpire = unlockEndDate != null && DateUtils.toLocalDateTime(unlockEndDate)
                .isAfter(LocalDateTime.now());
        if (!unlockExpire) {
            return UnlockManager.getInstance().isUnlocked(this.id);
        }
        return true;
    }

    /**
     * With lock-all on, every type except DAILY_EASE is treated as VIP, whatever the field says.
     */
    public boolean isVip() {
        if (RestrictManager.getInstance().isLockAll()) {
            return !TYPE_DAILY_EASE.equals(this.type);
        }
        return isVip;
    }

    /**
     * True for DAILY_EASE with a foreground URL, or MEDITATION with a foreground URL but no
     * multi-track pair; types are matched case-sensitively.
     */
    public boolean shouldMixBgm() {
        return (!TextUtils.isEmpty(getFgVoiceUrl())
                && TYPE_DAILY_EASE.equals(this.type))
                || (!isMultiTrack()
                && !TextUtils.isEmpty(getFgVoiceUrl())
                && TYPE_MEDITATION.equals(this.type));
    }

    /**
     * Applies only to items not already locked and only before the pay screen or flag has been
     * recorded.
     */
    public boolean showDialogAfterTotalSpendOutForAll() {
        if (showLock()) return false;
        if (RestrictManager.getInstance().isPayShowedOrFlag()) return false;
        return RestrictManager.getInstance().isTotalSpendOut();
    }

    /**
     * Locked when the item is VIP (flag-aware) and not unlocked, and the user either is not VIP or
     * is VIP-not-pay with the pay-showed flag set.
     */
    public boolean showLock() {
        boolean vipNotPay = UserSession.getInstance().isVipNotPay()
                && RestrictManager.getInstance().isPayShowedOrFlag();
        return isVip() && (!UserSession.getInstance().isVip() || vipNotPay) && !isUnlocked();
    }

    /**
     * Skips items already locked by showLock; otherwise the same test, with the extra-spend-out
     * flag in place of the pay-showed flag.
     */
    public boolean showLockAfterScreenOf() {
        if (showLock()) return false;
        boolean vipNotPay = UserSession.getInstance().isVipNotPay()
                && RestrictManager.getInstance().isExtraSpendOut();
        return isVip() && (!UserSession.getInstance().isVip() || vipNotPay) && !isUnlocked();
    }

    /**
     * With restrict-dialog-all on, the all-items dialog check can lock first; after that it is the
     * same pattern gated by the total-spend-out flag.
     */
    public boolean showLockAfterTotalSpendOut() {
        if (RestrictManager.getInstance().isRestrictDialogAll()) {
            if (showDialogAfterTotalSpendOutForAll()) return true;
        }
        if (showLock()) return false;
        boolean vipNotPay = UserSession.getInstance().isVipNotPay()
                && RestrictManager.getInstance().isTotalSpendOut();
        return isVip() && (!UserSession.getInstance().isVip() || vipNotPay) && !isUnlocked();
    }

    /**
     * True if any of the two RestrictManager flags is set or the type is excluded by
     * isMaintainMedia.
     */
    public boolean showTally() {
        return RestrictManager.getInstance().isRichAfterRestrictOrPay()
                || !isMaintainMedia()
                || RestrictManager.getInstance().isFeatureOpen();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every write here has a matching read at the same position in the Parcel constructor. Adding,
     * removing or reordering a field on one side only corrupts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.voiceUrl);
        dest.writeString(this.fgVoiceUrl);
        dest.writeString(this.bgVoiceUrl);
        dest.writeString(this.videoUrl);
        dest.writeLong(this.duration);
        dest.writeString(this.readerName);
        dest.writeString(this.readerAvatar);
        dest.writeString(this.authorName);
        dest.writeString(this.description);
        dest.writeByte((byte) (this.isVip ? 1 : 0));
        dest.writeString(this.cover);
        dest.writeString(this.playerTitle);
        dest.writeString(this.playerCover);
        dest.writeByte((byte) (this.collect ? 1 : 0));
        dest.writeByte((byte) (this.downloaded ? 1 : 0));
        dest.writeByte((byte) (this.listened ? 1 : 0));
        dest.writeByte((byte) (this.downloading ? 1 : 0));
        dest.writeByte((byte) (this.played ? 1 : 0));
        dest.writeLong(this.voiceId);
        // Nullable albumId uses a presence byte (0 for null, 1 then the long), read back the same
        // way.
        if (this.albumId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.albumId);
        }
        dest.writeString(this.menuId);
        dest.writeString(this.type);
        dest.writeString(this.typeText);
        dest.writeString(this.typeTextCode);
        // The nested Master is written as a Parcelable with the same flags and read back with
        // Master's class loader.
        dest.writeParcelable(this.master, flags);
        dest.writeLong(this.masterId);
        dest.writeIntArray(this.coverBackgroundColors);
        dest.writeInt(this.titleBackgroundColor);
        dest.writeLong(this.dailyEaseDate);
        dest.writeByte((byte) (this.isBetterSleep ? 1 : 0));
        dest.writeByte((byte) (this.isRelax ? 1 : 0));
        dest.writeStringList(this.forFreeDuration);
        dest.writeLong(this.unlockEndDate);
        dest.writeByte((byte) (this.forAB ? 1 : 0));
        dest.writeString(this.audioUrlForAB);
        dest.writeString(this.fgVoiceUrlForAB);
        dest.writeString(this.bgVoiceUrlForAB);
        dest.writeString(this.coverForAB);
        dest.writeString(this.playerCoverForAB);
        dest.writeLong(this.audioDurationForAB);
        dest.writeString(this.bannerImg);
        dest.writeString(this.promoteTitle);
    }

    /**
     * Unlike the no-arg constructor, no defaults are applied: null or 0 colors stay as written,
     * and getCoverColors and getBarColor handle them.
     */
    public VoiceContent(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.voiceUrl = in.readString();
        this.fgVoiceUrl = in.readString();
        this.bgVoiceUrl = in.readString();
        this.videoUrl = in.readString();
        this.duration = in.readLong();
        this.readerName = in.readString();
        this.readerAvatar = in.readString();
        this.authorName = in.readString();
        this.description = in.readString();
        this.isVip = in.readByte() != 0;
        this.cover = in.readString();
        this.playerTitle = in.readString();
        this.playerCover = in.readString();
        this.collect = in.readByte() != 0;
        this.downloaded = in.readByte() != 0;
        this.listened = in.readByte() != 0;
        this.downloading = in.readByte() != 0;
        this.played = in.readByte() != 0;
        this.voiceId = in.readLong();
        if (in.readByte() == 0) {
            albumId = null;
        } else {
            albumId = in.readLong();
        }
        this.menuId = in.readString();
        this.type = in.readString();
        this.typeText = in.readString();
        this.typeTextCode = in.readString();
        this.master = (Master) in.readParcelable(Master.class.getClassLoader());
        this.masterId = in.readLong();
        this.coverBackgroundColors = in.createIntArray();
        this.titleBackgroundColor = in.readInt();
        this.dailyEaseDate = in.readLong();
        this.isBetterSleep = in.readByte() != 0;
        this.isRelax = in.readByte() != 0;
        this.forFreeDuration = in.createStringArrayList();
        this.unlockEndDate = in.readLong();
        this.forAB = in.readByte() != 0;
        this.audioUrlForAB = in.readString();
        this.fgVoiceUrlForAB = in.readString();
        this.bgVoiceUrlForAB = in.readString();
        this.coverForAB = in.readString();
        this.playerCoverForAB = in.readString();
        this.audioDurationForAB = in.readLong();
        this.bannerImg = in.readString();
        this.promoteTitle = in.readString();
    }

    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<VoiceContent> CREATOR = new Parcelable.Creator<VoiceContent>() {
        @Override
        public VoiceContent createFromParcel(Parcel source) {
            return new VoiceContent(source);
        }

        @Override
        public VoiceContent[] newArray(int size) {
            return new VoiceContent[size];
        }
    };

    /**
     * Constant names are matched against typeTextCode strings by getTypeColor; text holds the
     * label and color the ARGB label color.
     */
    public enum TypeTextCode {
        // 若尝试通过此处的颜色改类型颜色，需要保证下面的字段的类型与类型对应成功
        DAILY_EASE("每日减压"),
        QUICK_EASY("快速入门"),
        MUSIC("音乐", 0xffde4c5c),
        STORY("助眠故事", 0xff9f70f2),
        MEDITATION("冥想"),
        MEDITATION_RELAX("减压冥想", 0xff3a8cce),
        MEDITATION_BETTER_SLEEP("助眠冥想", 0xffb64fd4),
        WHITE_NOISE("白噪音", 0xff3b9b1f),
        ASMR("ASMR", 0xff3b9b1f),
        COURSE("课程");

        public String text;
        public int color;

        /**
         * Constants created without a color get the shared default label color.
         */
        TypeTextCode(String text) {
            this.text = text;
            this.color = 0xde000000;
        }

        TypeTextCode(String text, int color) {
            this.text = text;
            this.color = color;
        }

        /**
         * valueOf throws for a null or unknown name, and matching is case-sensitive; both failures
         * are caught and give the default color.
         */
        public static int getTypeColor(String typeCode) {
            int color = 0xde000000;
            try {
                return valueOf(typeCode).color;
            } catch (Exception ignore) {
            }
            return color;
        }
    }

    /**
     * Exact, case-sensitive match, unlike isStory; TXT and unknown codes give an empty string. For
     * STORY, deep hypnosis takes precedence (sleep-put chooses between two labels), then
     * hypnosis-heal, else the default story label.
     */
    public static String getTypeName(String typeCode) {
        if (typeCode == null) {
            return "";
        }
        switch (typeCode) {
            case TYPE_DAILY_EASE:
                return "每日减压";
            case TYPE_QUICK_EASY:
                return "快速入门";
            case TYPE_STORY:
                return (RestrictManager.getInstance().isDeepHypnosis() ? (RestrictManager.getInstance().isSleepPut() ?
                        "催眠哄睡" : "催眠引导") : (RestrictManager.getInstance().isHypnosisHeal() ? "催眠故事" : "助眠故事"));
            case TYPE_MEDITATION:
                return "冥想";
            case TYPE_MUSIC:
                return "音乐";
            case TYPE_WHITE_NOISE:
                return "白噪音";
            case TYPE_COURSE:
                return "课程";
            case TYPE_ASMR:
                return "ASMR";
            default:
                return "";
        }
    }
}
