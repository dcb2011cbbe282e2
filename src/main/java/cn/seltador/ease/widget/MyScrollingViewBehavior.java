/*
 * Scrolling behaviour for a RecyclerView under an AppBarLayout. After the normal measure, it sets
 * the minimum height of the bar's exit-until-collapsed child so the bar collapses no further than
 * the list needs to fill the parent. The target is the parent height minus the content's scroll
 * range, capped at the bar's measured height. It is floored at the collapsed bar height recorded
 * on the first pass. Other child types keep the default measuring.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.socks.library.KLog;

import java.util.List;

public class MyScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * -1 means not yet recorded; it is set once from the bar's measured height minus its total
     * scroll range and is never recomputed.
     */
    public int originalMinHeight = -1;

    public MyScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public AppBarLayout findAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }

    /**
     * Walks the children top-down and returns the first that has both the scroll and
     * exit-until-collapsed flags. It stops at the first child without the scroll flag, returning
     * null then or when none match.
     */
    public View findCollapsibleChild(AppBarLayout abl) {
        for (int i = 0; i < abl.getChildCount(); i++) {
            View child = abl.getChildAt(i);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
            int flags = lp.getScrollFlags();

            if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL)
                    == AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) {
                if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                    return child;
                }
            } else {
                // It has quick return which means that it needs to remain on screen at all times
                break;
            }
        }
        return null;
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        boolean hasConsumed = super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        if (child instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) child;
            int contentHeight = rv.computeVerticalScrollRange();
            // A zero scroll range, for example before any items are laid out, leaves every minimum
            // height unchanged.
            if (contentHeight == 0) {
                return hasConsumed;
            }

            // The views from parent.getDependencies(child) must include an AppBarLayout, or the next two lines
            // throw.
            List<View> views = parent.getDependencies(child);
            AppBarLayout appBarLayout = findAppBarLayout(views);
            View collapsibleChild = findCollapsibleChild(appBarLayout);

            if (originalMinHeight == -1) {
                originalMinHeight = appBarLayout.getMeasuredHeight() - appBarLayout.getTotalScrollRange();
            }
            // Example: parent 1800 and content 1200 give 600; with the bar measuring 700 the
            // result is 600, and with a floor of 150 it stays 600. Content of 2000 gives -200, so
            // the floor of 150 wins.
            int minHeightRange = parent.getHeight() - contentHeight;
            int minHeight = Math.min(minHeightRange, appBarLayout.getMeasuredHeight());
            minHeight = Math.max(originalMinHeight, minHeight); // 不小于 ablOriginalMinHeight
            if (collapsibleChild != null) {
                collapsibleChild.setMinimumHeight(minHeight);
            }
            if (collapsibleChild != null) {
                KLog.d("set minheight: " + minHeight + ", ablOriginalMinHeight: " + originalMinHeight);
            }
        }
        return hasConsumed;
    }

}
