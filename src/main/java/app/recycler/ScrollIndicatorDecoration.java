/*
 * Draws a small horizontal scroll indicator centered at the bottom of the RecyclerView. It has a
 * faint track indicatorWidth long and an opaque thumb that slides along it in proportion to the
 * horizontal scroll offset. Sizes are converted from dp once in the constructor, and the single
 * Paint is reused by toggling its alpha. Nothing is drawn when the content does not exceed the
 * visible extent.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.state.RestrictManager;
import app.util.DensityUtils;

public class ScrollIndicatorDecoration extends RecyclerView.ItemDecoration {
    public final int strokeWidth;
    public final int indicatorWidth;
    public final int thumbWidth;

    public final Paint paint;

    public ScrollIndicatorDecoration(Context context) {
        super();
        strokeWidth = DensityUtils.dpToPx(context, 2f);
        indicatorWidth = DensityUtils.dpToPx(context, 40f);
        thumbWidth = DensityUtils.dpToPx(context, 20f);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Grey when RestrictManager reports isNewVipCenter, otherwise white.
        paint.setColor(RestrictManager.getInstance().isNewVipCenter() ? 0xff777777 : Color.WHITE);
        // Round caps extend each line by half the stroke width beyond its end points.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        float indicatorStartX = (parent.getWidth() - indicatorWidth) / 2f;
        // The line's center sits one stroke width above the bottom, so its full thickness stays
        // inside the view.
        float indicatorStartY = parent.getHeight() - strokeWidth;

        // draw full width line.
        int horizontalScrollExtent = parent.computeHorizontalScrollExtent();
        int horizontalScrollRange = parent.computeHorizontalScrollRange();
        int horizontalScrollOffset = parent.computeHorizontalScrollOffset();
        // The distance left to scroll; 0 or less means everything fits and no indicator is drawn.
        float canScrollRange = horizontalScrollRange - horizontalScrollExtent;

        if (canScrollRange > 0) {
            paint.setAlpha(76); // 30%
            float indicatorEndX = indicatorStartX + indicatorWidth;
            c.drawLine(indicatorStartX, indicatorStartY, indicatorEndX, indicatorStartY, paint);

            // draw partial
            paint.setAlpha(255);
            // Example: with a 40dp track, a 20dp thumb, and an offset of 250 out of a 1000
            // scrollable range, the ratio is 0.25, so the thumb starts 5dp into the track. At
            // ratio 1 it starts at 20dp and ends flush with the track.
            float offsetRatio = horizontalScrollOffset / canScrollRange;
            float partialWidth = indicatorWidth - thumbWidth;
            float partialStartX = indicatorStartX + partialWidth * offsetRatio;
            float partialEndX = partialStartX + thumbWidth;
            c.drawLine(partialStartX, indicatorStartY, partialEndX, indicatorStartY, paint);
        }
    }
}
