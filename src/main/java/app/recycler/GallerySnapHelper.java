/*
 * Snaps a horizontally scrolling RecyclerView so that a chosen item ends up aligned with the start
 * padding. When a drag begins, the scroll listener records the adapter position of the current
 * snap view. On a fling, findTargetSnapPosition estimates how many items the fling passes from the
 * average child size, caps that at the number of items fitting across the width, multiplies it by
 * the span count for grids, and adds it to the recorded drag position. The snap scroller and
 * calculateDistanceToFinalSnap then measure the distance from the target's decorated start to the
 * start padding. Orientation helpers are always horizontal and are cached per layout manager.
 */
package app.recycler;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import lib.log.core.Logger;

import java.util.Optional;

public class GallerySnapHelper extends SnapHelper {
    /**
     * Set by attachToRecyclerView. createSnapScroller and distanceToStart read it, and the scroll
     * listener is added to and removed from this view.
     */
    public RecyclerView recyclerView;
    public OrientationHelper orientationHelper;
    /**
     * Adapter position of the snap view when the current drag began, or -1
     * (RecyclerView.NO_POSITION) when no snap view was found then. findTargetSnapPosition counts
     * jumps from this position instead of from the current snap view.
     */
    public int dragPosition = -1;

    /**
     * The same instance is added and removed by attachToRecyclerView, so it must stay final for
     * removal to find it.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerView.getLayoutManager() == null) {
                return;
            }

            // Only the switch into dragging updates the position; settling and idle keep the last
            // recorded value.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Uses the two-argument findSnapView, which still returns a view when the last
                // item is fully visible, so a drag that starts at the end of the list also records
                // a position.
                View view = findSnapView(recyclerView.getLayoutManager(), getOrientationHelper(recyclerView.getLayoutManager()));
                if (view == null) {
                    dragPosition = -1;
                    return;
                }
                dragPosition = recyclerView.getLayoutManager().getPosition(view);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Logs only positive deltas; scrolling toward smaller offsets is not logged.
            if (dx > 0 || dy > 0) {
                Logger.log("GalleryScrolled", dx, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    // Average size of one laid-out child along the scroll axis.
    private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        final int childCount = layoutManager.getChildCount();
        // Returning 1 for an empty or unmeasurable layout keeps the later division in
        // calculateSnapDistance finite.
        if (childCount == 0) {
            return 1.0f;
        }

        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            final int pos = layoutManager.getPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }

        // Stays null only when every child reported NO_POSITION.
        if (minPosView == null || maxPosView == null) {
            return 1.0f;
        }

        // Min and max cover both extreme children whatever their on-screen order. Example:
        // positions 3 to 6 spanning pixels 0 to 800 give 800 / 4 = 200 per child.
        int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int distance = end - start;
        if (distance == 0) {
            return 1.0f;
        }
        return 1.0f * distance / (maxPos - minPos + 1);
    }

    // Number of children the fling would pass, estimated from the fling's scroll distance.
    private int calculateSnapDistance(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
                                      int velocityX, int velocityY) {
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        float distancePerChild = computeDistancePerChild(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        // Uses whichever axis component has the larger magnitude; a tie picks the vertical one.
        // Example: a fling distance of 900 at 200 per child rounds 4.5 to 5 jumps.
        int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        return Math.round(distance / distancePerChild);
    }

    /**
     * Layout manager the cached orientationHelper was built for, compared by identity.
     */
    private RecyclerView.LayoutManager helperLayoutManager;

    /**
     * Created from the layout manager passed in, and reused until a different layout manager is
     * passed.
     */
    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null || helperLayoutManager != layoutManager) {
            // Always a horizontal helper, even for a vertical layout manager, so every measurement
            // here is along x.
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            helperLayoutManager = layoutManager;
        }

        return orientationHelper;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Attaching the same view again does nothing. Otherwise the listener is taken off the old
        // view before being put on the new one.
        if (this.recyclerView == recyclerView) {
            return;
        } else  if (this.recyclerView != null){
            removeScrollListener();
        }

        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            addScrollListener();
        }

        // The superclass installs its fling handling after the listener is in place; it throws
        // IllegalStateException if the view already has an OnFlingListener.
        super.attachToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,@NonNull View targetView) {
        // The vertical component stays 0, so snapping only moves along x. A layout manager that
        // cannot scroll horizontally gets no snap distance.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        Logger.log("calculateDistanceToFinalSnap", "this", out[0]);
        return out;
    }

    @Nullable
    @Override
    public LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        // The scroller reads recyclerView for its context, so attachToRecyclerView must have set
        // it first.
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action update) {
                // Once the target is laid out, replaces the remaining scroll with the exact
                // alignment distance, decelerating over a time based on the longer axis.
                int[] snapDistances = GallerySnapHelper.this.calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                // A time of 0 means no distance is left, so the action is left unchanged.
                if (time > 0) {
                    update.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 100 ms per inch of screen. Example: at 440 dpi, one pixel takes about 0.23 ms.
                return 100f / displayMetrics.densityDpi;
            }
        };
    }

    public final int distanceToStart(View targetView, OrientationHelper helper) {
        // In a GridLayoutManager the distance is one pixel more than the gap between the view's
        // decorated start and the start padding. Example: decorated start 130 with padding 16
        // gives 114, or 115 in a grid.
        if (Optional.ofNullable(recyclerView)
                .map(RecyclerView::getLayoutManager)
                .map(layoutManager -> layoutManager instanceof GridLayoutManager)
                .orElse(false)) {

            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding() + 1;
        }

        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Delegates to the NoWrap variant, which returns null once the last item is fully visible,
        // so SnapHelper skips snapping at the end of the list.
        return findSnapViewNoWrap(layoutManager, getOrientationHelper(layoutManager));
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // The scroll vector toward the last item gives the direction in which positions increase;
        // a negative x flips the sign of the jump count below.
        int finalPos = itemCount - 1;
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(finalPos);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        // Caps a fling at as many items as fit across the layout width, measured with the current
        // snap view. Example: a width of 1080 with items 300 wide allows at most 3 jumps either
        // way.
        final int maxSkips = layoutManager.getWidth() / getOrientationHelper(layoutManager).getDecoratedMeasurement(currentView);
        int deltaJumps = 0;

        // Only horizontal velocity counts. In a vertical-only layout, deltaJumps stays 0 and no
        // snap position is returned.
        if (layoutManager.canScrollHorizontally()) {
            deltaJumps = calculateSnapDistance(layoutManager, getOrientationHelper(layoutManager), velocityX, 0);
            if (deltaJumps > maxSkips) {
                deltaJumps = maxSkips;
            }

            if (deltaJumps < -maxSkips) {
                deltaJumps = -maxSkips;
            }

            if (vectorForEnd.x < 0) {
                deltaJumps = -deltaJumps;
            }
        }

        if (layoutManager instanceof GridLayoutManager) {
            // In a grid, each jump moves a whole column of spans. Example: 2 jumps with 3 spans
            // add 6 positions.
            deltaJumps = deltaJumps * ((GridLayoutManager) layoutManager).getSpanCount();
        }

        // no snap in this scroll
        if (deltaJumps == 0) {
            return RecyclerView.NO_POSITION;
        }

        int targetPos = currentPosition + deltaJumps;

        // When a drag start was recorded, the jump is counted from there instead of from the
        // current snap view.
        if (dragPosition != RecyclerView.NO_POSITION) {
            targetPos = dragPosition + deltaJumps;
        }

        Logger.log(TAG, "targetPos: " + targetPos + " currentPosition: " + currentPosition + " delta: " + deltaJumps + " dragPosition: " + dragPosition);

        // Clamps the result into 0 to itemCount - 1.
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = finalPos;
        }
        return targetPos;
    }

    private static final String TAG = "GallerySnapHelper";

    /**
     * Picks the first visible item if its decorated end still reaches half its decorated size.
     * Otherwise it picks the next item, or the item one span count later in a grid. It returns
     * null when the last item is fully visible or the layout manager is not a LinearLayoutManager.
     */
    @Nullable
    public final View findSnapViewNoWrap(RecyclerView.LayoutManager layoutManager, OrientationHelper orientationHelper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int first = llm.findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION) {
                return null;
            } else if (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                return null;
            }

            final View firstView = layoutManager.findViewByPosition(first);
            // Example: a view 300 wide whose decorated end is at 160 is kept, since 160 >= 150;
            // one ending at 140 gives way to the next item.
            if (orientationHelper.getDecoratedEnd(firstView) >= orientationHelper.getDecoratedMeasurement(firstView) / 2 && orientationHelper.getDecoratedEnd(firstView) > 0) {
                Logger.log(TAG, "first view " + first + " use first");
                return firstView;
            } else {
                Logger.log(TAG, "first view " + first + " use next");
                // The start of the first view is outside the visible
                // frame, so return the next one
                if (layoutManager instanceof GridLayoutManager) {
                    // return the next line
                    return layoutManager.findViewByPosition(first + ((GridLayoutManager) layoutManager).getSpanCount());
                }

                return layoutManager.findViewByPosition(first + 1);
            }
        }
        return null;
    }

    /**
     * Same choice as findSnapViewNoWrap, except that when the last item is fully visible it
     * returns the first completely visible view instead of null.
     */
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper orientationHelper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int first = llm.findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION) {
                return null;
            } else if (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                return layoutManager.findViewByPosition(llm.findFirstCompletelyVisibleItemPosition());
            }

            final View firstView = layoutManager.findViewByPosition(first);
            if (orientationHelper.getDecoratedEnd(firstView) >= orientationHelper.getDecoratedMeasurement(firstView) / 2 && orientationHelper.getDecoratedEnd(firstView) > 0) {
                Logger.log(TAG, "first view " + first + " use first");
                return firstView;
            } else {
                Logger.log(TAG, "first view " + first + " use next");
                // The start of the first view is outside the visible
                // frame, so return the next one
                if (layoutManager instanceof GridLayoutManager) {
                    // return the next line
                    return layoutManager.findViewByPosition(first + ((GridLayoutManager) layoutManager).getSpanCount());
                }
                return layoutManager.findViewByPosition(first + 1);
            }
        }
        return null;
    }

    /**
     * Needs recyclerView to be set; attachToRecyclerView calls these helpers only when it is.
     */
    public final void addScrollListener() throws IllegalStateException {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public final void removeScrollListener() {
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
