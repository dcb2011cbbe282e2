/*
 * A RecyclerView that decides on every move event whether its parent may intercept the touch
 * stream. On down it blocks the parent and records the position. On move it keeps the gesture if
 * it is already scrolling, if it is vertical and past the touch slop, if it can scroll in the
 * dominant direction, or if the finger did not move; otherwise it lets the parent take over. Up
 * and cancel release the parent.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    public int lastTouchX;
    public int lastTouchY;
    public final int touchSlop;
    /**
     * The last value passed to this view's requestDisallowInterceptTouchEvent; while true, move
     * events keep the parent blocked whatever the direction checks decide.
     */
    public boolean interceptDisallowed;


    public MyRecyclerView(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // 根据滑动方向决定是否禁止父布局拦截事件
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = (int) e.getX();
                lastTouchY = (int) e.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                int dx = Math.abs(x - lastTouchX);
                int dy = Math.abs(y - lastTouchY);
                ViewParent parent = getParent();
                boolean canScroll = getScrollState() != SCROLL_STATE_IDLE;
                if (!canScroll) {
                    // Uses the layout manager, so one must be set before touches arrive.
                    if (getLayoutManager().canScrollVertically() && dy > touchSlop) {
                        com.socks.library.KLog.d("is scroll vertically");
                        canScroll = true;
                    }
                    if (!canScroll) {
                        if (dx > dy) {//横向多的时候做判断
                            // The argument's sign is the direction. With the finger moving from
                            // x=100 to 80 the value is 20, which asks whether content can scroll
                            // toward its end.
                            canScroll = canScrollHorizontally((int) (lastTouchX - x));
                        } else if (dy > dx) {
                            canScroll = canScrollVertically((int) (lastTouchY - y));
                        }
                    }
                    // A move with no change in position keeps the parent blocked.
                    canScroll = canScroll || (dy == 0 && dx == 0);
                }
                com.socks.library.KLog.d(canScroll + " direct: " + (dx > dy) + " dx: " + dx + " dy: " + dy +
                        " canV: " + getLayoutManager().canScrollVertically() +
                        " canH: " + getLayoutManager().canScrollHorizontally()
                );
                parent.requestDisallowInterceptTouchEvent(interceptDisallowed || canScroll);
                // Updated on every move, so dx and dy are per-event deltas rather than the
                // distance from the down point.
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        interceptDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
