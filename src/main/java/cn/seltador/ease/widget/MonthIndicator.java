/*
 * Draws four month labels across the width: the one before the centre, the centre, the right one
 * and the one after it. It slides, scales and fades them from scroll offsets pushed in through
 * onVisibleRangeChanged. Index count-1 is the current month, and each lower index steps one month
 * back. Both callbacks store their values and call postInvalidate, so onDraw picks them up on the
 * next frame and they may be called off the UI thread. Indices outside 0..count-1 draw an empty
 * string.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.seltador.ease.ui.mood.MoodActivity;

import app.util.DensityUtils;

import java.time.YearMonth;

import com.socks.library.KLog;

public class MonthIndicator extends View implements MoodActivity.ScrollListener {
    public int count = 1;
    public final Paint centerPaint;
    public final Paint leftPaint;
    public final Paint rightPaint;
    public final Paint farRightPaint;
    public int rightIndex;
    public int centerOffset;
    public int rightOffset;
    /**
     * Base label size of 16dp; the centre and right labels grow up to 1.2 times this while near
     * the middle.
     */
    public float textSize = DensityUtils.dpToPx(getContext(), 16);
    public int centerIndex;

    public Paint createPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(12);

        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * Moves the baseline so the glyph box is vertically centred on begin: half the box height
     * minus the part below the baseline. Example: top -20 and bottom 5 give begin + 12.5 - 5 =
     * begin + 7.5.
     */
    public final float getTextBaseline(float begin, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return begin + ((fm.bottom - fm.top) / 2 - fm.bottom);
    }

    public MonthIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        centerPaint = createPaint();
        leftPaint = createPaint();
        rightPaint = createPaint();
        farRightPaint = createPaint();
    }

    public String getMonthLabel(int index) {
        String label = "";
        if (index >= 0 && index < count) {
            // Counts back from the current month. With count 12, index 11 is this month and index
            // 0 is eleven months earlier; only the month number is shown, followed by 月.
            int value = YearMonth.now().minusMonths(count - 1 - index).getMonthValue();
            label = value + "月";
        }
        return label;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float height = getHeight();
        float width = getWidth();
        float centerW = width / 2;
        float centerH = height / 2;

        if (width > 0) {
            // alpha measures how far centerOffset is from -width. Example, width 1000: offset 0
            // gives alpha 1000, so the centre is min(255, 255.5) = 255 and the left is min(128,
            // 255) = 128. Offset -1000 gives 0, so the centre drops to 128 and the left to 0.
            // alphaR does the same for the right pair against +width.
            float alpha = centerOffset + width;
            float alphaR = rightOffset - width;
            centerPaint.setAlpha((int) Math.min(255, (255 * Math.abs(alpha) / width / 2 + 128)));
            leftPaint.setAlpha((int) Math.min(128, (255 * Math.abs(alpha) / width)));


            rightPaint.setAlpha((int) Math.min(255, (255 * Math.abs(alphaR) / width / 2 + 128)));
            farRightPaint.setAlpha((int) Math.min(128, (255 * Math.abs(alphaR) / width)));
        }
        KLog.d("ll alpha" + leftPaint.getAlpha(), centerOffset, width, centerIndex);

        // The scale is 1.2 at offset 0 and falls linearly to 1.0 once the offset reaches half the
        // width; Math.max keeps it from going below 1. Example: offset 250 with centerW 500 gives
        // 1 + 0.2 * 0.5 = 1.1.
        float centerScale = (float) (1.0 + Math.max(0, 0.2 * (1.0f - (Math.abs(centerOffset / 1.f / centerW)))));
        float rightScale = (float) (1.0 + Math.max(0, 0.2 * (1.0f - (Math.abs(rightOffset / 1.f / centerW)))));
        centerPaint.setTextSize(textSize * centerScale);
        rightPaint.setTextSize(textSize * rightScale);

        // The outer labels sit fixed at 21% of the width either side of centre, while the two
        // moving labels shift by 21% of their offsets.
        float w = width * 0.21f;
        canvas.drawText(getMonthLabel(centerIndex - 1), centerW - w, getTextBaseline(centerH, leftPaint), leftPaint);
        canvas.drawText(getMonthLabel(centerIndex), centerW + 0.21f * centerOffset, getTextBaseline(centerH, centerPaint), centerPaint);
        canvas.drawText(getMonthLabel(rightIndex), centerW + 0.21f * rightOffset, getTextBaseline(centerH, rightPaint), rightPaint);
        canvas.drawText(getMonthLabel(rightIndex + 1), centerW + w, getTextBaseline(centerH, farRightPaint), farRightPaint);
    }

    @Override
    public void onVisibleRangeChanged(int centerIndex, int rightIndex, int centerOffset, int rightOffset) {
        this.centerOffset = centerOffset;
        this.centerIndex = centerIndex;
        this.rightIndex = rightIndex;
        this.rightOffset = rightOffset;

        postInvalidate();
    }

    @Override
    public void onMonthCountChanged(int value) {
        count = value;
        postInvalidate();
    }
}
