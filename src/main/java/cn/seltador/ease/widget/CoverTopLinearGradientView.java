package cn.seltador.ease.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coloured top of a screen's cover. Screens give it the ambiance's top gradient as its
 * background, and fade it through the alpha anchor (1 shows it fully, 0 hides it) without
 * changing the view's own alpha.
 */
public class CoverTopLinearGradientView extends View {
    private float alphaAnchor = 1f;
    private final boolean ready;

    public CoverTopLinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
        applyAnchor();
    }

    public void setAlphaAnchor(float anchor) {
        alphaAnchor = Math.max(0f, Math.min(1f, anchor));
        applyAnchor();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // The View constructor sets the XML background before this class's fields exist.
        if (ready) {
            applyAnchor();
        }
    }

    private void applyAnchor() {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(Math.round(255 * alphaAnchor));
            invalidate();
        }
    }
}
