/*
 * Achievement award read from JSON with earned and claimed flags and recommended ContentBean
 * items. It also supplies share data through ShareInfo: the cover is img and there is no share
 * URL. The description is fixed Chinese text, and the title is picked by whether code matches
 * WELL_SLEEP.
 */
package cn.seltador.ease.domain.model;

import app.share.ShareInfo;
import app.util.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Award implements Serializable, ShareInfo {
    public long id;
    public String description;
    public String title;
    public String img;
    public String greyImg;
    public List<ContentBean> recommendedMedias;
    public String code;
    public boolean hadAwarded;
    public boolean hadClaimed;

    public String getSafeTitle() {
        return StringUtils.orEmpty(title);
    }

    private static final long serialVersionUID = 6446422708937277771L;

    /**
     * Known award codes; they are compared against code, and isWellSleep uses WELL_SLEEP.
     */
    public static String START_EASE = "startEase";
    public static String COMPLETE_3_PRACTICE = "3rdTimePractice";
    public static String COMPLETE_7_PRACTICE = "7thTimePractice";
    public static String WELL_SLEEP = "wellSleep";
    public static String FIRST_RELAX_PRACTICE = "firstRelaxPractice";
    public static String FIRST_BETTER_SLEEP_PRACTICE = "firstBetterSleepPractice";

    @Override
    public String getShareUrl() {
        // No link is shared; only the cover, title and description are supplied.
        return null;
    }

    @Override
    public String getShareCoverUrl() {
        return img;
    }

    @Override
    public String getShareDescription(boolean isFriendCircle) {
        // isFriendCircle is ignored here and in getShareTitle, so both share targets get the same
        // text.
        return "专业助眠减压内容，觅得内心安宁";
    }

    @Override
    public String getShareTitle(boolean isFriendCircle) {
        if (isWellSleep()) {
            return "我在Ease战胜了失眠！一起体验Ease的助眠减压内容吧～";
        }
        return "我在Ease获得了新的成就奖章";
    }

    public boolean isWellSleep() {
        return WELL_SLEEP.equals(code);
    }
}
