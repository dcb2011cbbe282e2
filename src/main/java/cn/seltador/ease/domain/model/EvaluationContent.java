/*
 * Models an evaluation questionnaire read from JSON: the evaluation with its questions, the init
 * wrapper that carries it, answer options and the finish result. Each Question's type goes through
 * the @JsonCreator in QuestionType, so an unrecognized name becomes UNKNOWN, whose resource id is
 * 0, and getResId gives the R.id value paired with the type. Question also splits its "HH:mm"
 * default time into hour and minute strings and wraps stemDesc for display as tips.
 */
package cn.seltador.ease.domain.model;

import cn.seltador.ease.R;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EvaluationContent implements Serializable {
    private static final long serialVersionUID = -5619387380070702643L;

    public long id;
    public String introduction;
    public String reference;
    public String gain;
    public String mustKnow;
    public List<Question> questions;

    public boolean hasQuestions() {
        // Null and empty lists both count as having no questions.
        return questions != null && !questions.isEmpty();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EvaluationInit implements Serializable {
        private static final long serialVersionUID = 6406758105644504557L;
        public long id;
        public EvaluationContent evaluation;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Question implements Serializable {
        private static final long serialVersionUID = 5498843812279561969L;
        public long id;
        public String stem;
        public String description;
        public String stemDesc;
        public String defaultTime; // format as 09:00
        public EvaluationContent.Question.QuestionType type;
        public List<Answer> answers;
        public List<NestedAnswer> nestedAnswers;

        public String getTitle() {
            return stem;
        }

        public String getTips() {
            // Wraps stemDesc in full-width parentheses, so "abc" becomes "（abc）"; null or empty
            // gives null rather than empty brackets.
            return !TextUtils.isEmpty(stemDesc) ? String.format("（%s）", stemDesc) : null;
        }

        public String getDefaultHour() {
            String hour = null;
            if (!TextUtils.isEmpty(defaultTime)) {
                // Splitting "09:00" gives ["09", "00"], so the hour is "09"; a value with no colon
                // such as "9" yields one part and the result stays null.
                String[] times = defaultTime.split(":");
                if (times != null && times.length >= 2) hour = times[0];
            }
            return hour;
        }

        public String getDefaultMinute() {
            String minute = null;
            if (!TextUtils.isEmpty(defaultTime)) {
                String[] times = defaultTime.split(":");
                // Same split as getDefaultHour; "09:00" gives "00", and any further part, as in
                // "09:00:30", is ignored.
                if (times != null && times.length >= 2) minute = times[1];
            }
            return minute;
        }

        public int getResId() {
            // A null type yields 0 instead of throwing.
            return Optional.ofNullable(type).map(t-> t.resId).orElse(0);
        }

        public enum QuestionType {
            DATETIME_CLOCK(R.id.action_evaluation_to_time_picker),
            DATETIME_INPUT(R.id.action_evaluation_to_duration),
            SINGLE_CHOICE(R.id.action_evaluation_to_choice),
            NESTED_CHOICE(R.id.action_evaluation_to_multi_choice),
            UNKNOWN(0);

            public int resId;

            QuestionType(int resId) {
                this.resId = resId;
            }

            public int getResId() {
                return resId;
            }

            /**
             * Jackson builds the enum through this from a JSON string; an unmatched name,
             * different case or null argument falls through to UNKNOWN instead of failing.
             */
            @JsonCreator
            public static QuestionType getType(String type) {
                QuestionType[] values = values();
                for (QuestionType qt : values) {
                    if (qt.name().equals(type)) {
                        return qt;
                    }
                }
                return UNKNOWN;
            }

            public static int getTypeRes(String type) {
                int id;
                try {
                    // valueOf throws for an unknown name or null; the catch turns either into 0,
                    // the same id UNKNOWN carries.
                    id = QuestionType.valueOf(type).resId;
                } catch (Exception e) {
                    id = 0;
                }
                return id;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Answer implements Serializable {
        private static final long serialVersionUID = 5308918226379129042L;
        public String description;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NestedAnswer implements Serializable {
        private static final long serialVersionUID = 5095072093894368136L;
        public String stem;
        public String stemDesc;
        public List<Answer> answers;

        public String getTitle() {
            return stem;
        }

        public String getTips() {
            return !TextUtils.isEmpty(stemDesc) ? String.format("（%s）", stemDesc) : null;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FinishResult implements Serializable {
        private static final long serialVersionUID = 4063729481395367150L;
        public long id;
        public long evaluationId;
        public int score;
        public String text;
        public String bgImg;
        /**
         * Starts as black, and Nulls.SKIP keeps that when the JSON has null.
         */
        public @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
        @JsonSetter(nulls = Nulls.SKIP)
        int fontColor = Color.BLACK;

        public int getFontColor() {
            // Color.BLACK is not zero, so a deserialized 0 is replaced by black.
            return fontColor != 0 ? fontColor : Color.BLACK;
        }

    }
}
