/*
 * Quick-relax content card parsed from JSON, with cover, colours, text and media lists. Colour
 * fields go through custom deserializers. Nulls.SKIP leaves their defaults in place when the JSON
 * value is null. The getters add fallbacks: a default cover gradient, a type name taken from the
 * type text or derived from type, and the detail background as foreground colour.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.text.TextUtils;

import app.util.ValueUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickEasyContent implements Serializable {

    private static final long serialVersionUID = 2941782783003712809L;

    // 封面图
    public String cover;
    // 封面渐变背景
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    public int[] coverBackgroundColors = DEFAULT_COVER_COLORS;
    // 标题栏背景色
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    public int titleBackgroundColor = DEFAULT_COVER_BAR_COLOR;
    // 详情页背景色
    @JsonSetter(nulls = Nulls.SKIP)
    @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    public int detailBackgroundColor = Color.TRANSPARENT;
    // 详情页背景图
    public String bgImg;
    // 标题图
    public String titleImg;
    // 介绍
    public String introduction;
    // 描述
    public String description;
    // 类型
    @JsonSetter(nulls = Nulls.SKIP)
    public String type = "QUICK_EASY";
    // 类型文案编号
    @JsonProperty
    private String typeTextCode;
    // 类型文案
    @JsonProperty
    private String typeText;
    // id
    public long id;

    // 音频列表
    public ArrayList<VoiceContent> medias;

    public ArrayList<ContentBean> recommendedMedias;

    /**
     * Parsed once at class load from a colour string; getBarColor returns this constant and does
     * not read titleBackgroundColor.
     */
    private static final int DEFAULT_COVER_BAR_COLOR = Color.parseColor("#00000000");

    public static final int[] DEFAULT_COVER_COLORS = {
            Color.parseColor("#FF5E6CAD"),
            Color.parseColor("#FF30318F")
    };

    /**
     * Delegates the choice between the parsed colours and DEFAULT_COVER_COLORS to
     * ValueUtils.firstValidArray.
     */
    public int[] getCoverColors() {
        return ValueUtils.firstValidArray(coverBackgroundColors, DEFAULT_COVER_COLORS);
    }

    public int getTypeColor() {
        return VoiceContent.TypeTextCode.getTypeColor(typeTextCode);
    }

    /**
     * A server-provided typeText wins; only when it is null or empty is a name derived from type,
     * which defaults to "QUICK_EASY".
     */
    public String getTypeName() {
        if (!TextUtils.isEmpty(typeText)) {
            return typeText;
        }
        return VoiceContent.getTypeName(type);
    }

    public int getForegroundColor() {
        return detailBackgroundColor;
    }

    public int getBarColor() {
        return DEFAULT_COVER_BAR_COLOR;
    }

    /**
     * Compares coverBackgroundColors by content with Arrays.equals, since Objects.equals on arrays
     * would compare references. typeTextCode and typeText take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuickEasyContent that = (QuickEasyContent) o;
        return id == that.id &&
                titleBackgroundColor == that.titleBackgroundColor &&
                detailBackgroundColor == that.detailBackgroundColor &&
                Objects.equals(cover, that.cover) &&
                Arrays.equals(coverBackgroundColors, that.coverBackgroundColors) &&
                Objects.equals(bgImg, that.bgImg) &&
                Objects.equals(titleImg, that.titleImg) &&
                Objects.equals(introduction, that.introduction) &&
                Objects.equals(description, that.description) &&
                Objects.equals(medias, that.medias) &&
                Objects.equals(recommendedMedias, that.recommendedMedias) &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(
                id, cover, titleBackgroundColor, detailBackgroundColor,
                bgImg, titleImg, introduction, description, medias, recommendedMedias, type);
        // The array hash is added separately with Arrays.hashCode, matching the content comparison
        // in equals; Objects.hash would use the array's identity hash.
        return 31 * result + Arrays.hashCode(coverBackgroundColors);
    }
}
