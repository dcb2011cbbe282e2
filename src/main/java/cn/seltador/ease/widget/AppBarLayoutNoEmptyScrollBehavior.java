package cn.seltador.ease.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * App bar behavior that keeps the bar still while the scrolling content below it has nothing to
 * scroll: it neither collapses on nested scrolls nor on drags then.
 */
public class AppBarLayoutNoEmptyScrollBehavior extends AppBarLayout.Behavior {

    public final AppBarLayout appBarLayout;
    public final ScrollingView scrollingView;

    public AppBarLayoutNoEmptyScrollBehavior(AppBarLayout appBarLayout, ScrollingView scrollingView) {
        this.appBarLayout = appBarLayout;
        this.scrollingView = scrollingView;
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout layout) {
                return isContentScrollable();
            }
        });
    }

    /**
     * The content can scroll when its full height exceeds what is shown next to the expanded bar.
     */
    public boolean isContentScrollable() {
        int visible = ((View) scrollingView).getHeight() - appBarLayout.getTotalScrollRange();
        return scrollingView.computeVerticalScrollRange() > visible;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        return isContentScrollable()
                && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
