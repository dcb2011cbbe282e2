/*
 * Scene preview from JSON whose colour lists are strings; each getter turns one list into colour
 * ints on every call.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SceneSimple {

    public static final String TYPE_CHARGE = "CHARGE";
    public static final String TYPE_VIP = "VIP";

    public int id;
    public String previewImg;
    public String title;
    public String type;
    public String videoUrl;
    public String audioUrl;
    public List<String> topColors;
    public List<String> navColors;
    public List<String> footerColors;
    public List<String> midColors;

    /**
     * Returns null for a null or empty list, otherwise one int per entry in order;
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, and this
     * method does not catch it.
     */
    private static int[] parseColors(List<String> list) {
        if (null == list || list.isEmpty()) {
            return null;
        }
        final int size = list.size();
        final int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            colors[i] = Color.parseColor(list.get(i));
        }
        return colors;
    }

    public int[] getTopColors() {
        return parseColors(topColors);
    }

    public int[] getNavColors() {
        return parseColors(navColors);
    }

    public int[] getFooterColors() {
        return parseColors(footerColors);
    }

    public int[] getMidColors() {
        return parseColors(midColors);
    }
}
