/*
 * Stand-in for the super_rabbit WheelPicker library (not served by Maven Central): a vertical
 * wheel that shows wheelItemCount values around the selected one; dragging moves the selection
 * one position per row height. Positions run from wheelMin to wheelMax (layout attributes, or the
 * adapter's range) and wrap around when wheelWrap is set.
 */
package com.super_rabbit.wheel_picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WheelPicker extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private WheelAdapter adapter;
    private int minIndex;
    private int maxIndex;
    private boolean wrapSelectorWheel;
    private final int itemCount;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private float offset;
    private float lastY;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        minIndex = attrs == null ? 0 : attrs.getAttributeIntValue(APP_NS, "wheelMin", 0);
        maxIndex = attrs == null ? Integer.MAX_VALUE : attrs.getAttributeIntValue(APP_NS, "wheelMax", Integer.MAX_VALUE);
        wrapSelectorWheel = attrs != null && attrs.getAttributeBooleanValue(APP_NS, "wheelWrap", false);
        itemCount = attrs == null ? 3 : attrs.getAttributeIntValue(APP_NS, "wheelItemCount", 3);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(attrs == null ? Color.GRAY : attrs.getAttributeIntValue(APP_NS, "wheelTextColor", Color.GRAY));
        selectedPaint.setTextSize(textSize * 1.2f);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(attrs == null ? Color.BLACK : attrs.getAttributeIntValue(APP_NS, "wheelSelectedTextColor", Color.BLACK));
        selected = minIndex;
    }

    /** With indexRangeBasedOnAdapterSize the adapter's own range replaces the layout's. */
    public void setAdapter(WheelAdapter adapter, boolean indexRangeBasedOnAdapterSize) {
        this.adapter = adapter;
        if (indexRangeBasedOnAdapterSize) {
            minIndex = adapter.getMinIndex();
            maxIndex = adapter.getMaxIndex();
        }
        selected = wrapped(selected);
        requestLayout();
        invalidate();
    }

    public String getCurrentItem() {
        return adapter == null ? "" : adapter.getValue(selected);
    }

    public void setValue(String value) {
        if (adapter == null) return;
        selected = wrapped(adapter.getPosition(value));
        offset = 0;
        invalidate();
    }

    public void setWrapSelectorWheel(boolean wrap) {
        wrapSelectorWheel = wrap;
    }

    /** Folds a position into [minIndex, maxIndex]: around the ends when wrapping, else to the nearest end. */
    private int wrapped(int index) {
        if (index >= minIndex && index <= maxIndex) return index;
        if (!wrapSelectorWheel) return index < minIndex ? minIndex : maxIndex;
        long span = (long) maxIndex - minIndex + 1;
        long shifted = Math.floorMod((long) index - minIndex, span);
        return (int) (minIndex + shifted);
    }

    private float rowHeight() {
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        return (fm.bottom - fm.top) * 1.4f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String widest = adapter == null ? "00" : adapter.getTextWithMaximumLength();
        int width = (int) (selectedPaint.measureText(widest) + getPaddingLeft() + getPaddingRight());
        int height = (int) (rowHeight() * itemCount + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) return;
        float row = rowHeight();
        float centerY = getHeight() / 2f + offset;
        float x = getWidth() / 2f;
        int half = itemCount / 2;
        for (int i = -half - 1; i <= half + 1; i++) {
            long raw = (long) selected + i;
            if (!wrapSelectorWheel && (raw < minIndex || raw > maxIndex)) continue;
            Paint paint = i == 0 ? selectedPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = centerY + i * row - (fm.ascent + fm.descent) / 2;
            canvas.drawText(adapter.getValue(wrapped((int) raw)), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by a row shows the previous position, up by a row the next one.
                while (offset > row / 2) {
                    offset -= row;
                    step(-1);
                }
                while (offset < -row / 2) {
                    offset += row;
                    step(1);
                }
                invalidate();
                return true;
            // On release the offset drops straight to 0 and the selection stays where the drag
            // left it; the library's picker instead flings on with the release speed and then
            // settles on a row.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void step(int delta) {
        long next = (long) selected + delta;
        if (!wrapSelectorWheel && (next < minIndex || next > maxIndex)) return;
        selected = wrapped((int) next);
    }
}
