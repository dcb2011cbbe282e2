package cn.seltador.ease.domain.model;

import android.graphics.Color;

import app.util.ValueUtils;

import j.e.a.a.h0;
import j.e.a.a.p_2;
import j.e.a.a.z;
import j.e.a.c.c0.c;

import java.io.Serializable;

/**
 * 首页顶部目录
 */
@p_2(ignoreUnknown = true)
public class TopMenu implements Serializable {

    private static final long serialVersionUID = -6936631463834144629L;

    public long id;
    public String img;//封面
    public String icon;
    public String name;
    @z(
            nulls = h0.SKIP
    )
    @c(
            using = ColorDeserializers.ColorArrayDeserializer.class
    )
    public int[] coverBackgroundColors;


    public String getCover(){
        return img;
    }

    public int[] getCoverColors() {
        // Server colors come through ColorArrayDeserializer. DEFAULT_COVER_COLORS is passed as the
        // fallback for firstValidArray.
        return ValueUtils.firstValidArray(coverBackgroundColors, DEFAULT_COVER_COLORS);
    }


    /**
     * Both colors have alpha FF, so they are fully opaque. TxtContent uses the same two colors.
     */
    private static final int[] DEFAULT_COVER_COLORS = {
            Color.parseColor("#FF5E6CAD"),
            Color.parseColor("#FF30318F")};

}
