/*
 * Describes a top menu entry read from JSON: id, image, icon, name and an optional cover gradient.
 * The gradient goes through a custom color-array deserializer. The getter returns whichever array
 * ValueUtils.firstValidArray picks between the parsed colors and a fixed two-color default.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;

import app.util.ValueUtils;

import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * 首页顶部目录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopMenu implements Serializable {

    private static final long serialVersionUID = -6936631463834144629L;

    public long id;
    public String img;//封面
    public String icon;
    public String name;
    /**
     * A JSON null is skipped, so the field keeps its current value instead of being set to null.
     */
    @JsonSetter(
            nulls = Nulls.SKIP
    )
    @JsonDeserialize(
            using = ColorDeserializers.ColorArrayDeserializer.class
    )
    public int[] coverBackgroundColors;


    public String getCover(){
        return img;
    }

    public int[] getCoverColors() {
        return ValueUtils.firstValidArray(coverBackgroundColors, DEFAULT_COVER_COLORS);
    }


    private static final int[] DEFAULT_COVER_COLORS = {
            Color.parseColor("#FF5E6CAD"),
            Color.parseColor("#FF30318F")};

}
