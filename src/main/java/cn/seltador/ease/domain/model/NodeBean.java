/*
 * Holds one navigation tag node parsed from JSON: its name, tag code, ad settings, content list
 * and nested child tags. It also holds the fixed tag-code constants and several static orderings
 * of those codes. The tag code drives most behaviour: it picks the icon in each of the three icon
 * getters and feeds getName's override, equality and hashing. The content list answers the isTxt
 * and all-voice checks. RestrictManager flags are read on each call, so the same node can return a
 * different name or story icon at different times.
 */
package cn.seltador.ease.domain.model;

import app.state.RestrictManager;

import cn.seltador.ease.R;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Optional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Unknown JSON keys are skipped, so extra fields in the payload do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeBean implements Serializable, Cloneable {

    /**
     * Fixed so that serialized instances still match this class as long as its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 6569552887925743532L;

    /**
     * 白噪音
     */
    public static final String CODE_WHITE_NOISE = "noiceOfBetterSleep";
    /**
     * Each group code is its base code plus the suffix "Group"; this one is spelled out, the
     * others are built by concatenation.
     */
    public static final String CODE_WHITE_NOISE_GROUP = "noiceOfBetterSleepGroup";
    /**
     * 音乐
     */
    public static final String CODE_MUSIC = "musicOfBetterSleep";
    public static final String CODE_MUSIC_GROUP = CODE_MUSIC + "Group";
    /**
     * 放松
     */
    public static final String CODE_RELAX = "relax";
    public static final String CODE_RELAX_GROUP = CODE_RELAX + "Group";
    /**
     * Has no ungrouped counterpart; the icon getters treat it like the relax codes.
     */
    public static final String CODE_EASE_GROUP = "easeGroup";
    /**
     * 专注
     */
    public static final String CODE_FOCUS_GROUP = "relaxConcentrationGroup";
    /**
     * 助眠故事
     */
    public static final String CODE_STORY = "betterSleepStory";
    /**
     * 个性放松
     */
    public static final String CODE_SELF_RELAX = "relaxSelf";
    public static final String CODE_SELF_RELAX_GROUP = CODE_SELF_RELAX + "Group";
    /**
     * 好睡思维
     */
    public static final String CODE_MEDITATION = "betterSleepThinking";
    public static final String CODE_MEDITATION_GROUP = CODE_MEDITATION + "Group";
    /**
     * 美妙午睡
     */
    public static final String CODE_NAP = "betterNap";
    public static final String CODE_NAP_GROUP = CODE_NAP + "Group";


    /**
     * 助眠
     */
    public static final String TYPE_SLEEP = "sleepAid";

    /**
     * 放松
     */
    public static final String TYPE_RELAX = "relax";


    public String type;
    public String name;
    /**
     * Compared against the CODE_* constants by the icon getters, getName and equals, so a value
     * outside those constants gets only default icons.
     */
    public String tagCode; // 标签code
    /**
     * hasTips is true only when this holds the exact value "betterSleepPageBanner".
     */
    public String advType; // 广告类型
    public boolean groupedTag; // 是否是 tag 聚合页
    public List<ContentBean> contentList; // 内容列表
    public List<NodeBean> nodeList; // 子标签列表
    /**
     * Stored inverted behind isRandom/setRandom: sorted == true means not random.
     */
    public boolean sorted; // 是否按后台排序
    public String flowAdId; // 首页顶部信息流广告
    public String flowAdCodeId; // 信息流广告
    public String vipAdvType; // 首页vip折扣广告样式
    public String vipAdvDiscountType; // vip折扣类型
    public String monthlyVipAdvType; // 首页月会员折扣广告样式
    /**
     * 助眠页面二级分类
     */
    public List<NodeBean> subMenus;


    /**
     * Shallow copy: the three lists are copied into new ArrayLists, so adding or removing items in
     * the clone leaves the original untouched. The element objects are still shared between both.
     * Null lists stay null in the clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        final NodeBean b = (NodeBean) super.clone();
        if (null != contentList) {
            b.contentList = new ArrayList<>(contentList);
        }
        if (null != nodeList) {
            b.nodeList = new ArrayList<>(nodeList);
        }
        if (null != subMenus) {
            b.subMenus = new ArrayList<>(subMenus);
        }
        return b;
    }

    /**
     * True as soon as any content item reports isTxt; an empty list gives false.
     */
    public boolean isTxt() {
        for (ContentBean c : contentList) {
            if (c.isTxt()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive match; a null advType gives false.
     */
    public boolean hasTips() {
        return "betterSleepPageBanner".equals(advType);
    }

    /**
     * Built from hashCode, which uses only name and tagCode, so two nodes with the same name and
     * tag code get the same identity string.
     */
    public String getIdentity() {
        return "node" + hashCode();
    }

    /**
     * 获取名称
     */
    public String getName() {
        // Returns the fixed label "专注" instead of the server name only when all three hold:
        // isHomeNavFocus is true, isSkipOnboardOrFlag is false and tagCode is CODE_FOCUS_GROUP.
        // Otherwise name is returned as is, including null.
        if (RestrictManager.getInstance().isHomeNavFocus() &&
                !RestrictManager.getInstance().isSkipOnboardOrFlag() &&
                CODE_FOCUS_GROUP.equals(tagCode)) {
            return "专注";
        }
        return name;
    }

    /**
     * Small tab icon for the tag code; a base code and its Group variant share one icon.
     */
    public int getIcon() {
        // Needed because a switch on a null String throws NullPointerException.
        if (tagCode == null) {
            return R.mipmap.icon_noise;
        }
        switch (tagCode) {
            case CODE_WHITE_NOISE:
            case CODE_WHITE_NOISE_GROUP:
                return R.mipmap.icon_noise;
            case CODE_MUSIC:
            case CODE_MUSIC_GROUP:
                return R.mipmap.icon_music;
            case CODE_SELF_RELAX:
            case CODE_SELF_RELAX_GROUP:
                return R.mipmap.icon_more;
            case CODE_RELAX:
            case CODE_RELAX_GROUP:
            case CODE_EASE_GROUP:
                return R.mipmap.icon_relax;
            case CODE_NAP:
            case CODE_NAP_GROUP:
                return R.mipmap.icon_nap;
            case CODE_MEDITATION:
            case CODE_MEDITATION_GROUP:
                return R.mipmap.icon_meditation;
            // The story icon is re-read from RestrictManager on every call, so it can change
            // without the node changing.
            case CODE_STORY:
                return RestrictManager.getInstance().isStoryNavIcon() ?
                        R.drawable.icon_story_tab : R.mipmap.icon_story;
        }
        // Any code without a case, CODE_FOCUS_GROUP included here, gets the white-noise icon.
        return R.mipmap.icon_noise;
    }

    /**
     * Same mapping as getIcon but to the large drawables; unlike getIcon it has a case for
     * CODE_FOCUS_GROUP, and meditation codes map to the "rarefaction" drawable.
     */
    public int getLargeIcon() {
        if (tagCode == null) {
            return R.drawable.more_all_noise;
        }
        switch (tagCode) {
            case CODE_WHITE_NOISE:
            case CODE_WHITE_NOISE_GROUP:
                return R.drawable.more_all_noise;
            case CODE_MUSIC:
            case CODE_MUSIC_GROUP:
                return R.drawable.more_all_music;
            case CODE_SELF_RELAX:
            case CODE_SELF_RELAX_GROUP:
                return R.drawable.more_all_more;
            case CODE_RELAX:
            case CODE_RELAX_GROUP:
            case CODE_EASE_GROUP:
                return R.drawable.more_all_relax;
            case CODE_NAP:
            case CODE_NAP_GROUP:
                return R.drawable.more_all_nap;
            case CODE_MEDITATION:
            case CODE_MEDITATION_GROUP:
                return R.drawable.more_all_rarefaction;
            case CODE_STORY:
                return RestrictManager.getInstance().isStoryNavIcon() ?
                        R.drawable.more_all_story : R.drawable.more_all_theme;
            case CODE_FOCUS_GROUP:
                return R.drawable.more_icon_focus;
        }
        return R.drawable.more_all_noise;
    }

    /**
     * Small-size variant of getLargeIcon with the same case list; with the story flag set, the
     * story code returns the same icon_story_tab drawable that getIcon uses.
     */
    public int getSmallIcon() {
        if (tagCode == null) {
            return R.drawable.more_all_noise_small;
        }
        switch (tagCode) {
            case CODE_WHITE_NOISE:
            case CODE_WHITE_NOISE_GROUP:
                return R.drawable.more_all_noise_small;
            case CODE_MUSIC:
            case CODE_MUSIC_GROUP:
                return R.drawable.more_all_music_small;
            case CODE_SELF_RELAX:
            case CODE_SELF_RELAX_GROUP:
                return R.drawable.more_all_more_small;
            case CODE_RELAX:
            case CODE_RELAX_GROUP:
            case CODE_EASE_GROUP:
                return R.drawable.more_all_relax_small;
            case CODE_NAP:
            case CODE_NAP_GROUP:
                return R.drawable.more_all_nap_small;
            case CODE_MEDITATION:
            case CODE_MEDITATION_GROUP:
                return R.drawable.more_all_rarefaction_small;
            case CODE_STORY:
                return RestrictManager.getInstance().isStoryNavIcon() ?
                        R.drawable.icon_story_tab : R.drawable.more_all_theme_small;
            case CODE_FOCUS_GROUP:
                return R.drawable.more_all_focus_small;
        }
        return R.drawable.more_all_noise_small;
    }


    /**
     * Only tagCode and name count; nodes that differ only in content, ads or child lists are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NodeBean nodeBean = (NodeBean) o;
        return Objects.equals(tagCode, nodeBean.tagCode) &&
                Objects.equals(name, nodeBean.name);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping the hash contract.
        return Objects.hash(name, tagCode);
    }

    /**
     * True only if every item is a voice whose voiceContent is non-null and isMusicOrNoise; an
     * empty list gives true.
     */
    public boolean isAllMusicOrWhiteNoiseVoice() {
        for (ContentBean contentBean : contentList) {
            if (!contentBean.isVoice()) {
                return false;
            }
            // A null voiceContent maps to false, so such an item fails the check instead of
            // throwing.
            final Boolean b = Optional.ofNullable(contentBean.voiceContent)
                    .map(VoiceContent::isMusicOrNoise)
                    .orElse(false);
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: JSON with sorted false gives isRandom true; setRandom(true) stores sorted false.
     */
    public boolean isRandom() {
        return !sorted;
    }

    public void setRandom(boolean random) {
        this.sorted = !random;
    }

    /**
     * 默认排序
     */
    public static List<String> SORTED_CODES = new ArrayList<>();
    /**
     * Same order as SORTED_CODES but with the Group variants; CODE_STORY appears as is because no
     * story group code exists.
     */
    public static List<String> SORTED_CODES_GROUP = new ArrayList<>();
    /**
     * 切换排序(带[故事])
     */
    public static List<String> SORTED_CODES_GROUP_STORY = new ArrayList<>();
    /**
     * Same codes as SORTED_CODES_GROUP_STORY, with CODE_STORY moved to the front.
     */
    public static List<String> SORTED_CODES_GROUP_STORY_FIRST = new ArrayList<>();
    /**
     * 切换排序(带[专注])
     */
    public static List<String> SORTED_CODES_GROUP_FOCUS = new ArrayList<>();
    /**
     * 切换排序(带[easeGroup])
     */
    public static List<String> SORTED_CODES_GROUP_EASE = new ArrayList<>();

    static {
        // The lists are public and mutable and filled once at class load; changes made elsewhere
        // affect every reader.
        SORTED_CODES.add(CODE_WHITE_NOISE);
        SORTED_CODES.add(CODE_MUSIC);
        SORTED_CODES.add(CODE_RELAX);
        SORTED_CODES.add(CODE_STORY);
        SORTED_CODES.add(CODE_SELF_RELAX);
        SORTED_CODES.add(CODE_MEDITATION);
        SORTED_CODES.add(CODE_NAP);

        SORTED_CODES_GROUP.add(CODE_WHITE_NOISE_GROUP);
        SORTED_CODES_GROUP.add(CODE_MUSIC_GROUP);
        SORTED_CODES_GROUP.add(CODE_RELAX_GROUP);
        SORTED_CODES_GROUP.add(CODE_STORY);
        SORTED_CODES_GROUP.add(CODE_SELF_RELAX_GROUP);
        SORTED_CODES_GROUP.add(CODE_MEDITATION_GROUP);
        SORTED_CODES_GROUP.add(CODE_NAP_GROUP);

        // Moves story to second place and music to fourth, compared with SORTED_CODES_GROUP.
        SORTED_CODES_GROUP_STORY.add(CODE_WHITE_NOISE_GROUP);
        SORTED_CODES_GROUP_STORY.add(CODE_STORY);
        SORTED_CODES_GROUP_STORY.add(CODE_RELAX_GROUP);
        SORTED_CODES_GROUP_STORY.add(CODE_MUSIC_GROUP);
        SORTED_CODES_GROUP_STORY.add(CODE_SELF_RELAX_GROUP);
        SORTED_CODES_GROUP_STORY.add(CODE_MEDITATION_GROUP);
        SORTED_CODES_GROUP_STORY.add(CODE_NAP_GROUP);

        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_STORY);
        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_WHITE_NOISE_GROUP);
        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_RELAX_GROUP);
        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_MUSIC_GROUP);
        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_SELF_RELAX_GROUP);
        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_MEDITATION_GROUP);
        SORTED_CODES_GROUP_STORY_FIRST.add(CODE_NAP_GROUP);

        // Like SORTED_CODES_GROUP_STORY but with CODE_FOCUS_GROUP in place of
        // CODE_SELF_RELAX_GROUP.
        SORTED_CODES_GROUP_FOCUS.add(CODE_WHITE_NOISE_GROUP);
        SORTED_CODES_GROUP_FOCUS.add(CODE_STORY);
        SORTED_CODES_GROUP_FOCUS.add(CODE_RELAX_GROUP);
        SORTED_CODES_GROUP_FOCUS.add(CODE_MUSIC_GROUP);
        SORTED_CODES_GROUP_FOCUS.add(CODE_FOCUS_GROUP);
        SORTED_CODES_GROUP_FOCUS.add(CODE_MEDITATION_GROUP);
        SORTED_CODES_GROUP_FOCUS.add(CODE_NAP_GROUP);

        // Uses CODE_EASE_GROUP and drops CODE_RELAX_GROUP; story and meditation come first.
        SORTED_CODES_GROUP_EASE.add(CODE_STORY);
        SORTED_CODES_GROUP_EASE.add(CODE_MEDITATION_GROUP);
        SORTED_CODES_GROUP_EASE.add(CODE_EASE_GROUP);
        SORTED_CODES_GROUP_EASE.add(CODE_WHITE_NOISE_GROUP);
        SORTED_CODES_GROUP_EASE.add(CODE_SELF_RELAX_GROUP);
        SORTED_CODES_GROUP_EASE.add(CODE_MUSIC_GROUP);
        SORTED_CODES_GROUP_EASE.add(CODE_NAP_GROUP);
    }
}
