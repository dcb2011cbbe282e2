/*
 * Represents a text content item read from JSON, typed TXT unless the payload sets another type.
 * Its cover gradient and bar color are fixed constants, while the type label and color come from
 * VoiceContent helpers. Equality and hashing use every instance field, so two items with the same
 * id but different titles are unequal.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * 公共文本内容实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TxtContent implements Serializable {

    private static final long serialVersionUID = -4609335693000964701L;

    public long id;
    public String type = "TXT";
    public String cover;
    public String title;

    public String typeText;
    public String typeTextCode;

    /**
     * 正方形封面的背景色
     */
    private static final int[] DEFAULT_COVER_COLORS = {
            Color.parseColor("#FF5E6CAD"),
            Color.parseColor("#FF30318F")};;

    /**
     * Alpha is zero, so this bar color is fully transparent over the cover.
     */
    private static final int DEFAULT_COVER_BAR_COLOR = Color.parseColor("#00000000");

    public int getBarColor() {
        return DEFAULT_COVER_BAR_COLOR;
    }

    /**
     * 它的渐变背景色（封底）
     */
    public int[] getCoverColors() {
        return DEFAULT_COVER_COLORS;
    }

    public int getTypeColor(){
        return VoiceContent.TypeTextCode.getTypeColor(typeTextCode);
    }

    public String  getTypeName(){
        // A non-empty server label wins; otherwise the name is derived from the type string, which
        // starts as TXT.
        if(!TextUtils.isEmpty( typeText)) return typeText;
        return VoiceContent.getTypeName( type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TxtContent txtContent = (TxtContent) o;
        return id == txtContent.id &&
                Objects.equals( cover, txtContent.cover) &&
                Objects.equals( title, txtContent.title) &&
                Objects.equals( type, txtContent.type) &&
                Objects.equals( typeText, txtContent.typeText) &&
                Objects.equals( typeTextCode, txtContent.typeTextCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash( id, cover, title, type, typeText, typeTextCode);
    }

}
