package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its children out left to right, starting a new line when one is full, up to a maximum
 * number of lines; children past that line are not shown. Items are inflated from one layout and
 * bound by an ItemBinder. With setAlignByCenter(2) every line is centred.
 */
public class FlowLayout extends ViewGroup {
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 2;

    public int align = ALIGN_START;
    public int maxLines = Integer.MAX_VALUE;

    public interface ItemBinder<T> {
        void bind(T item, ViewHolder holder, View view, int index);
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public void setText(int viewId, CharSequence text) {
            ((TextView) itemView.findViewById(viewId)).setText(text);
        }
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setItems(List<T> items, int layoutRes, ItemBinder<T> binder) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            View view = inflater.inflate(layoutRes, this, false);
            binder.bind(items.get(i), new ViewHolder(view), view, i);
            addView(view);
        }
    }

    public void setAlignByCenter(int align) {
        this.align = align;
        requestLayout();
    }

    public void setMaxLinesCount(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (lines == 0 || (lineWidth > 0 && lineWidth + w > available)) {
                if (lines == maxLines) {
                    break;
                }
                height += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            widest = Math.max(widest, lineWidth);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? widest + getPaddingLeft() + getPaddingRight() : width;
        setMeasuredDimension(measuredWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int lines = 0;
        int start = 0;
        while (start < getChildCount()) {
            // Collects one line, then places it.
            int end = start;
            int lineWidth = 0;
            int lineHeight = 0;
            while (end < getChildCount()) {
                int w = getChildAt(end).getMeasuredWidth();
                if (end > start && lineWidth + w > available) {
                    break;
                }
                lineWidth += w;
                lineHeight = Math.max(lineHeight, getChildAt(end).getMeasuredHeight());
                end++;
            }
            boolean shown = lines < maxLines;
            int left = getPaddingLeft() + (align == ALIGN_CENTER ? Math.max(0, (available - lineWidth) / 2) : 0);
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                child.setVisibility(shown ? VISIBLE : GONE);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            top += lineHeight;
            lines++;
            start = end;
        }
    }
}
