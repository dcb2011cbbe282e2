/*
 * Draws a translucent white fill from the bottom up to the fraction set by setProgress, with one
 * sine period across its top edge. setProgress clamps the value and asks for a redraw, and onDraw
 * rebuilds the one reused path on every pass.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself from the bottom up to the progress, with a wave along the top of the fill.
 */
public class WaveProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(96, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * progress out of max; with max 0 the progress is already a fraction (1 = full).
     */
    public void setProgress(float progress, int max) {
        // Example: progress 30 with max 120 gives 0.25; progress 1.5 with max 0 gives 1.5, which
        // clamps to 1, and any negative result clamps to 0, which onDraw skips.
        float value = max > 0 ? progress / max : progress;
        fraction = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public float getProgress() {
        return fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || fraction <= 0f) return;
        float level = height * (1f - fraction);
        // A full fill has a flat top; otherwise the wave is 4% of the height capped at 12 px, so a
        // height of 200 gives 8.
        float amplitude = fraction < 1f ? Math.min(height * 0.04f, 12f) : 0f;
        path.reset();
        path.moveTo(0, height);
        path.lineTo(0, level);
        // Points fall every 8 px, so when the width is not a multiple of 8 the last wave point
        // stops short of the right edge and the next lineTo joins it to the bottom right corner.
        for (int x = 0; x <= width; x += 8) {
            path.lineTo(x, (float) (level + amplitude * Math.sin(2 * Math.PI * x / width)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
