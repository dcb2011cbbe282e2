/*
 * Defines Flow, a serializable record of one flow task with its id, type, boolean flags, dates and
 * progress count, plus a Progress interface with two ways of turning a raw progress number into
 * labels and completion checks. CountProgress treats progress as items finished toward maxCount
 * and counts one completed day per item. ContinueProgress treats progress as work units spread
 * over consecutive days starting at begin, workPerDay units per day. From those units it derives
 * finished days, today's fraction and calendar-based checks.
 */
package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.FlowContent;

import app.util.DayLabels;

import lib.log.core.Logger;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Flow implements Serializable {
    /**
     * These are the values stored in type; the constructor leaves 0 when the content is neither
     * sleep nor relax.
     */
    public static final int FLOW_TYPE_SLEEP = 1;
    public static final int FLOW_TYPE_RELAX = 2;
    /**
     * Fixed so serialized Flow objects still deserialize after compatible changes to this class.
     */
    private static final long serialVersionUID = -8160230901503510449L;

    public FlowContent flowContent;

    public long id;

    public boolean showed;

    public boolean muted;

    public boolean hidden;

    public boolean joined;

    public boolean consumed;

    public Date createDate;

    public Date joinDate;

    public Date completeDate;

    public LocalDate progressDate;

    public int progressCount;

    public int type;

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Leaves out flowContent and all dates.
        return "Flow{" +
                "id=" + id +
                ", showed=" + showed +
                ", muted=" + muted +
                ", hidden=" + hidden +
                ", joined=" + joined +
                ", consumed=" + consumed +
                ", progressCount=" + progressCount +
                ", type=" + type +
                '}';
    }

    public Flow() {
    }

    public Flow(FlowContent flowContent) {
        this.id = flowContent.id;
        // Sleep is checked first, so content reporting both sleep and relax gets type 1.
        this.type = flowContent.isSleep() ? FLOW_TYPE_SLEEP : (flowContent.isRelax() ? FLOW_TYPE_RELAX : 0);
        // Only id, type and createDate are set; all other fields keep their defaults, flowContent
        // included.
        this.createDate = new Date();
    }

    public interface Progress {
        int currentTaskCount();

        String getGoalLabel();

        int getMax();

        int getMaxProgress();

        float getPercentOfCurrentDay();

        int getProgressDay();

        String getProgressLabel();

        /**
         * CountProgress overrides this with a different unit word; ContinueProgress keeps the
         * plain label.
         */
        default String getProgressLabelAlias() {
            return getProgressLabel();
        }

        boolean isComplete();

        boolean isCompleteDay(int day);

        boolean isCompleteToday();

        boolean isCurrentDay(int day);
    }

    public static class CountProgress implements Progress {
        public int progress;
        public int days;
        public int maxCount;

        public CountProgress(int progress, int days, int maxCount) {
            this.progress = progress;
            this.days = days;
            this.maxCount = maxCount;
        }

        @Override
        public String getGoalLabel() {
            return String.format("%s内完整收听%d个音频即可完成任务", DayLabels.longLabel(days), maxCount);
        }

        @Override
        public int getMax() {
            return maxCount;
        }

        @Override
        public int getMaxProgress() {
            return maxCount;
        }

        @Override
        public int getProgressDay() {
            return progress;
        }

        @Override
        public String getProgressLabel() {
            return String.format("%d/%d次", progress, maxCount);
        }

        @Override
        public String getProgressLabelAlias() {
            // Shows the same progress/maxCount pair as getProgressLabel, e.g. 2/5, but with
            // another unit word.
            return String.format("%d/%d个", progress, maxCount);
        }

        @Override
        public boolean isComplete() {
            return this.progress >= maxCount;
        }

        @Override
        public boolean isCompleteDay(int day) {
            // Days are 0-based: with progress 3, days 0 to 2 are complete and day 3 is not.
            return this.progress > day;
        }

        @Override
        public boolean isCompleteToday() {
            return this.progress > 0;
        }

        @Override
        public boolean isCurrentDay(int day) {
            // The current day is the first unfinished one, so progress 3 marks day 3 as current.
            return this.progress == day;
        }

        @Override
        public int currentTaskCount() {
            return 1;
        }

        @Override
        public float getPercentOfCurrentDay() {
            return 0;
        }


    }

    public static class ContinueProgress implements Progress {
        public int progress;
        public int days;
        public int workPerDay;

        public LocalDate begin;

        /**
         * Argument order differs from field order: workPerDay comes second and days third.
         */
        public ContinueProgress(int progress, int workPerDay, int days, LocalDate begin) {
            Logger.log("progress", progress, days, workPerDay);
            this.progress = progress;
            this.days = days;
            this.workPerDay = workPerDay;
            this.begin = begin;
        }

        @Override
        public int currentTaskCount() {
            return workPerDay;
        }

        /**
         * equals and hashCode use the same four fields; CountProgress defines neither, so its
         * instances compare by identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ContinueProgress that = (ContinueProgress) o;
            return progress == that.progress &&
                    days == that.days &&
                    workPerDay == that.workPerDay &&
                    java.util.Objects.equals(begin, that.begin);
        }

        @Override
        public String getGoalLabel() {
            return String.format("连续%d天完成任务可获得奖励", days);
        }

        @Override
        public int getMax() {
            // Total work units for the goal, e.g. 7 days at 2 per day gives 14.
            return days * workPerDay;
        }

        @Override
        public int getMaxProgress() {
            return days;
        }

        @Override
        public float getPercentOfCurrentDay() {
            // Fraction of today's units done, e.g. progress 5 with workPerDay 2 gives 1/2 = 0.5.
            return (progress % workPerDay) * 1.0f / workPerDay;
        }

        @Override
        public int getProgressDay() {
            int max = getMax();
            if (max <= 0) return 0;
            // Whole days finished, truncated: progress 5, workPerDay 2 and days 7 give 5/14 * 7 =
            // 2.5, returned as 2.
            return (int) ((progress * 1.0f / max) * days);
        }

        @Override
        public String getProgressLabel() {
            int max = getMax();
            if (max <= 0) return "0/0天";
            // The day count uses the same formula as getProgressDay, e.g. progress 5, workPerDay 2
            // and days 7 give 2 of 7.
            return String.format("%d/%d天", (int) ((progress * 1.0f / max) * days), days);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(progress, days, workPerDay, begin);
        }

        @Override
        public boolean isComplete() {
            return this.progress >= getMax();
        }

        @Override
        public boolean isCompleteDay(int day) {
            // Day index is 0-based: day 2 with workPerDay 2 needs progress 6.
            return this.progress >= (day + 1) * workPerDay;
        }

        @Override
        public boolean isCompleteToday() {
            LocalDate now = LocalDate.now();
            // Day index counted from begin, as in isCurrentDay
            return isCompleteDay((int) ChronoUnit.DAYS.between(begin, now));
        }

        @Override
        public boolean isCurrentDay(int day) {
            // Day 0 is the begin date itself; LocalDate.now uses the system default time zone.
            return begin.plusDays(day).equals(LocalDate.now());
        }
    }
}
