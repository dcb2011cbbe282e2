/*
 * Describes a listening task read from JSON, with display colors, recommended media and
 * introductions. getTaskType picks counting mode when listenCountTotal is positive and day mode
 * otherwise, and isValid checks the numbers each mode needs. Day mode also requires labelCode to
 * be one of DEFAULT_SUPPORTED_TYPES, which the static block fills with the sleep and relax codes.
 * Color getters fall back to the class defaults.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlowContent implements Serializable {
    /**
     * The two values getTaskType returns.
     */
    public static final int TASK_TYPE_BY_DAY = 0, TASK_TYPE_BY_COUNT = 1;

    private static final long serialVersionUID = -6642071206465913342L;
    public static final int[] DEFAULT_COVER_COLORS = new int[]{Color.parseColor("#FF008DB5"), Color.parseColor("#FF052C41")};
    public static final int[] DEFAULT_BUTTON_COLORS = new int[]{Color.parseColor("#FF68C1D6"), Color.parseColor("#FF3C29D9")};
    public static final int DEFAULT_BUTTON_TEXT_COLOR = Color.WHITE;
    /**
     * Filled by the static block below with TYPE_SLEEP and TYPE_RELAX; isValid checks labelCode
     * against it.
     */
    public static ArrayList<String> DEFAULT_SUPPORTED_TYPES = new ArrayList<>();
    public static final String TYPE_SLEEP = "betterSleep";
    public static final String TYPE_RELAX = "relax";

    static {
        DEFAULT_SUPPORTED_TYPES.add(TYPE_SLEEP);
        DEFAULT_SUPPORTED_TYPES.add(TYPE_RELAX);
    }

    public long id;
    public String title;
    public String description;
    public String labelCode;
    public String detailHeadImg;
    public String introduction;
    public String popBgImg;
    public String popButtonImg;
    public int continueDay;
    /**
     * Read by isValid only in day mode; counting mode uses listenCountTotal instead.
     */
    public int listenCountPerDay;
    public int listenCountTotal;
    public @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    @JsonSetter(nulls = Nulls.SKIP)
    int[] detailBgColors = DEFAULT_COVER_COLORS;
    public @JsonDeserialize(using = ColorDeserializers.ColorArrayDeserializer.class)
    @JsonSetter(nulls = Nulls.SKIP)
    int[] detailButtonColors = DEFAULT_BUTTON_COLORS;
    public @JsonDeserialize(using = ColorDeserializers.ColorDeserializer.class)
    @JsonSetter(nulls = Nulls.SKIP)
    int detailButtonTextColor = DEFAULT_BUTTON_TEXT_COLOR;
    public List<ContentBean> recommendedMedias;
    public List<Introduction> introductions;

    public int[] getDetailBgColors() {
        return ValueUtils.firstValidArray(detailBgColors, DEFAULT_COVER_COLORS);
    }

    public int[] getDetailButtonColors() {
        return ValueUtils.firstValidArray(detailButtonColors, DEFAULT_BUTTON_COLORS);
    }

    public int getDetailButtonTextColor() {
        // Zero is treated as unset and becomes white.
        return detailButtonTextColor != 0 ? detailButtonTextColor : DEFAULT_BUTTON_TEXT_COLOR;
    }

    public int getTaskType() {
        return listenCountTotal > 0 ? TASK_TYPE_BY_COUNT : TASK_TYPE_BY_DAY;
    }

    public int getSafeDays() {
        // Floors the day count at 1, so a continueDay of 0 or less reads as 1.
        return Math.max(1, continueDay);
    }

    public boolean isValid() {
        // Counting mode: continueDay 7 with listenCountTotal 10 gives 70, which is valid;
        // continueDay 0 fails.
        if (getTaskType() == TASK_TYPE_BY_COUNT)
            return continueDay * listenCountTotal > 0;
        // Day mode: continueDay 7, listenCountPerDay 2 and labelCode "relax" is valid; the same
        // numbers with a label outside the list are not.
        return listenCountPerDay * continueDay > 0 && !TextUtils.isEmpty(labelCode) && DEFAULT_SUPPORTED_TYPES.contains(labelCode);
    }

    public boolean isSleep() {
        return Objects.equals(TYPE_SLEEP, labelCode);
    }

    public boolean isRelax() {
        return Objects.equals(TYPE_RELAX, labelCode);
    }

}
