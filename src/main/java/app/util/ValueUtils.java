/*
 * Small value helpers: palette colour lookup with a fallback and caching, selection of the first
 * usable array, and clamping to [0,1] or [0,255].
 */
package app.util;

import android.text.TextUtils;

import androidx.palette.graphics.Palette;

import app.state.IntCache;

import java.util.Optional;

public class ValueUtils {
    public static final int[] EMPTY_PAIR = new int[] {0,0};

    public static int resolveAndSave(Palette fn, int value, String key) {
        // With no palette the input value is returned; otherwise the light muted colour,
        // defaulting to value, becomes the default for the dominant colour.
        int converted = Optional.ofNullable(fn)
                .map((Palette thiz)-> thiz.getDominantColor(thiz.getLightMutedColor(value))).orElse(value);

        if (!TextUtils.isEmpty(key)) {
            IntCache.getInstance().put(key, converted);
        }

        return converted;
    }

    public static int[] firstValidArray(int[] origCache,int[] overrideCache) {
        if (origCache != null && origCache.length > 1) {
            return origCache;
        }
        if (overrideCache != null && overrideCache.length > 1) {
            return overrideCache;
        }
        // EMPTY_PAIR is one shared array, so writing into a returned result changes it for every
        // caller.
        return EMPTY_PAIR;
    }

    public static float clampFloat(float value) {
        if (value > 1) {
            return 1;
        }
        return Math.max(value, 0);
    }

    public static int clampInt(int value) {
        if (value > 255) {
            return 255;
        }
        return Math.max(value, 0);
    }
}
