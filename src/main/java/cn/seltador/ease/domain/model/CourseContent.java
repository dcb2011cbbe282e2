/*
 * Models a course read from JSON by Jackson, ignoring unknown properties and keeping field
 * defaults when the JSON gives null for type or the color fields. Display accessors add fallbacks:
 * a zero bar color gives way to the default, the type name prefers typeText over a lookup on type,
 * and cover colors go through ValueUtils.firstValidArray with the default pair. equals and
 * hashCode cover the same fields, leaving out typeText and typeTextCode.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.text.TextUtils;

import app.util.ValueUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseContent implements Serializable {
    private static final long serialVersionUID = -7779535903771859496L;
    /**
     * Shared default pair, used as the field's starting value and handed to
     * ValueUtils.firstValidArray by getCoverColors.
     */
    private static final int[] DEFAULT_COVER_COLORS = new int[]{Color.parseColor("#FF5E6CAD"), Color.parseColor("#FF30318F")};
    private static final int DEFAULT_COVER_BAR_COLOR = Color.parseColor("#00000000");

    public long id;
    public String cover;
    public String title;
    public String subTitle;
    public String headImg;
    public List<String> mainImgs;
    public long evaluationId;
    /**
     * Nulls.SKIP means an explicit JSON null leaves "COURSE" in place instead of setting null.
     */
    public @JsonSetter(nulls = Nulls.SKIP)
    String type = "COURSE";
    private String typeText;
    private String typeTextCode;
    public @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    @JsonSetter(nulls = Nulls.SKIP)
    int[] coverBackgroundColors = DEFAULT_COVER_COLORS;
    public @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    @JsonSetter(nulls = Nulls.SKIP)
    int titleBackgroundColor = DEFAULT_COVER_BAR_COLOR;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CourseContent that = (CourseContent) o;
        return id == that.id &&
                evaluationId == that.evaluationId &&
                titleBackgroundColor == that.titleBackgroundColor &&
                Objects.equals(cover, that.cover) &&
                Objects.equals(title, that.title) &&
                Objects.equals(subTitle, that.subTitle) &&
                Objects.equals(headImg, that.headImg) &&
                Objects.equals(mainImgs, that.mainImgs) &&
                Objects.equals(type, that.type) &&
                Arrays.equals(coverBackgroundColors, that.coverBackgroundColors);
    }

    @Override
    public int hashCode() {
        // The color array is hashed apart with Arrays.hashCode, because inside Objects.hash an
        // int[] would add its identity hash and break agreement with the Arrays.equals check in
        // equals.
        int result = Objects.hash(id, cover, title, subTitle, headImg, mainImgs, evaluationId, type, titleBackgroundColor);
        result = 31 * result + Arrays.hashCode(coverBackgroundColors);
        return result;
    }

    public int getBarColor() {
        return titleBackgroundColor != 0 ? titleBackgroundColor : DEFAULT_COVER_BAR_COLOR;
    }

    public int getTypeColor() {
        return VoiceContent.TypeTextCode.getTypeColor(typeTextCode);
    }

    public String getTypeName() {
        // A non-empty typeText from the server wins; with null or "" the name comes from
        // VoiceContent.getTypeName(type).
        return !TextUtils.isEmpty(typeText) ? typeText : VoiceContent.getTypeName(type);
    }

    public int[] getCoverColors() {
        return ValueUtils.firstValidArray(coverBackgroundColors, DEFAULT_COVER_COLORS);
    }

    public boolean hasTest() {
        // Zero or negative evaluationId counts as no test, so the 0 left by a missing JSON value
        // reads as no test.
        return evaluationId > 0;
    }

    /**
     * Holds only a started flag for a course, read from JSON with unknown properties ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CourseDetail implements Serializable {
        private static final long serialVersionUID = -4271584789767717799L;
        public boolean started;
    }
}
