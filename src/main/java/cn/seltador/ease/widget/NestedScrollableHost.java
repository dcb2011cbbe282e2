package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a horizontally scrolling child (a pager inside another pager). While the child may scroll
 * and can still move in the drag direction, the enclosing pager is kept from taking the gesture;
 * otherwise the outer pager gets it.
 */
public class NestedScrollableHost extends FrameLayout {
    private final int touchSlop;
    private boolean childScrollable = true;
    private float startX;
    private float startY;

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setChildScrollable(boolean childScrollable) {
        this.childScrollable = childScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null && getParent() != null) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = e.getX();
                startY = e.getY();
                getParent().requestDisallowInterceptTouchEvent(childScrollable);
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = e.getX() - startX;
                float dy = e.getY() - startY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    boolean horizontal = Math.abs(dx) > Math.abs(dy);
                    // A leftward drag (dx < 0) scrolls the child forward.
                    boolean childTakes = horizontal && childScrollable && child.canScrollHorizontally(dx < 0 ? 1 : -1);
                    getParent().requestDisallowInterceptTouchEvent(childTakes);
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
