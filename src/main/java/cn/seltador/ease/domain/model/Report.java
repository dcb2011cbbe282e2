/*
 * Practice report parsed from JSON, holding total minutes, daily practice, relax moment, favourite
 * content, improved labels and preferred type. Nested classes model the sub-objects, and each has
 * its own emptiness check. The getters turn the total minutes into hour and minute text and the
 * relax hour into an image resource.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import cn.seltador.ease.R;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Report implements Serializable {

    private static final long serialVersionUID = 5887168014754751357L;

    public long id;
    // 累计练习分钟
    public int totalPracticeTime;
    public List<Integer> practiceTimesOfDay;
    // 助眠静心时刻
    public RelaxMoment relaxMoment;
    // 好睡最爱
    public BetterSleepFav betterSleepFav;
    // 帮你摆脱了什么
    public List<LabelCount> improvedLabels;
    // 更偏好的类型
    public String moreLike;
    // 弹框图片链接
    public String popUpImg;

    /**
     * Zero or negative total minutes count as an empty report.
     */
    public boolean isEmpty() {
        return totalPracticeTime <= 0;
    }

    public boolean isMoreLikeBetterSleep() {
        return "betterSleep".equals(moreLike);
    }

    /**
     * Whole hours from total minutes, e.g. 135 gives "2" and 45 gives "0".
     */
    public String getHourText() {
        if (totalPracticeTime < 60) {
            return "0";
        }
        return String.format("%d", totalPracticeTime / 60);
    }

    /**
     * Leftover minutes, e.g. 135 gives "15"; zero or negative totals give "0".
     */
    public String getMinuteText() {
        if (totalPracticeTime <= 0) {
            return "0";
        }
        return String.format("%d", totalPracticeTime % 60);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RelaxMoment implements Serializable {

        private static final long serialVersionUID = -3719744086693813083L;

        public int atHour;
        public String ofDay;
        public String ofWeek;

        public boolean isEmpty() {
            return TextUtils.isEmpty(ofDay) || TextUtils.isEmpty(ofWeek);
        }

        /**
         * Picks an image by hour band: under 4 perfect, 4–5 dawn, 6–8 moring, 9–11 marning, 12–13
         * noon, 14–15 afternoon, 16–18 dawn0, 19 and above perfect again. Negative hours fall in
         * the first band.
         */
        public int getOfDayImgRes() {
            if (atHour < 4) {
                return R.mipmap.report_icon_perfect;
            }
            if (atHour < 6) {
                return R.mipmap.report_icon_dawn;
            }
            if (atHour < 9) {
                return R.mipmap.report_icon_moring;
            }
            if (atHour < 12) {
                return R.mipmap.report_icon_marning;
            }
            if (atHour < 14) {
                return R.mipmap.report_icon_noon;
            }
            if (atHour < 16) {
                return R.mipmap.report_icon_afternoon;
            }
            if (atHour < 19) {
                return R.mipmap.report_icon_dawn0;
            }
            return R.mipmap.report_icon_perfect;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BetterSleepFav implements Serializable {

        private static final long serialVersionUID = 5584343573251821999L;

        public int count;
        public ContentBean favMedia;
        public List<LabelCount> labelCounts;

        /**
         * Empty when the count is not positive or no favourite media is present.
         */
        public boolean isEmpty() {
            return count <= 0 || null == favMedia;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LabelCount implements Serializable {

        private static final long serialVersionUID = -445412971654878624L;

        public String name;
        public int count;
        public double percent;
    }
}
