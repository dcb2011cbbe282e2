/*
 * Drives a horizontal tab strip in a RecyclerView. Each horizontal scroll step rescales the
 * visible tabs by their distance from the strip's middle. When scrolling settles, the tab nearest
 * the middle is reported to the OnTabSelectedListener. The recyclerView field supplies the
 * coordinates for the settle check, while the scaling uses the layout manager's own width.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewStyles;

/**
 * A tab strip that scales the centered tab. setRecyclerView must be called before scrolling,
 * because getCenterX and onScrollStateChanged read that field.
 */
public class TabIndicatorLayoutManager extends LinearLayoutManager {

  public interface OnTabSelectedListener {

    void onTabSelected(int position);
  }

  public RecyclerView recyclerView;

  /**
   * Share of the scale lost over a distance of falloffRatio times half the width, before the 0.8
   * floor applies.
   */
  public float scaleFactor = 0.66f;
  public float falloffRatio = 0.9f;
  public boolean alphaEnabled = false;
  public OnTabSelectedListener listener;

  public TabIndicatorLayoutManager(Context context,
    int orientation,
    boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public final int getCenterX() {
    return (recyclerView.getRight() - recyclerView.getLeft()) / 2 + recyclerView.getLeft();
  }

  public void setRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  // When scrolling stops, report the child closest to the horizontal center.
  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);
    if (state == RecyclerView.SCROLL_STATE_IDLE) {
      // getCenterX minus the left edge is half the RecyclerView's width, in the same
      // parent-relative coordinates as the decorated child edges.
      int centerX = getCenterX() - recyclerView.getLeft();
      // Starting at the full width lets any child whose center lies within one width of the middle
      // win, and ties keep the earlier child. With no children, pos stays -1 and the listener
      // still receives it.
      int absX = recyclerView.getWidth();
      int pos = -1;
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        View child = recyclerView.getChildAt(i);
        int childCenterX = getDecoratedLeft(child) + (getDecoratedRight(child) - getDecoratedLeft(child)) / 2;
        if (Math.abs(childCenterX - centerX) < absX) {
          absX = Math.abs(childCenterX - centerX);
          pos = recyclerView.getChildAdapterPosition(child);
        }
      }
      if (listener != null) {
        listener.onTabSelected(pos);
      }
    }
  }

  // Scales, fades and recolors children according to their distance from the center.
  @Override
  public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
    RecyclerView.State state) {
    if (getOrientation() == HORIZONTAL) {
      int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
      float mid = getWidth() / 2.0f;
      // Before layout the width is 0; returning here avoids dividing by a d1 of 0.
      if (mid == 0.0f) return scrolled;
      float d0 = 1.0f;
      float d1 = falloffRatio * mid;
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
        // Example with width 1000, scaleFactor 0.66 and falloffRatio 0.9: mid is 500 and d1 is
        // 450. A child centred at 500 gets 1.0, one at 600 gets 1 - 0.66*100/450 ≈ 0.853, and one
        // at 700 would get 0.707 but is held at the 0.8 floor.
        float scale =
          Math.min(d0, Math.max(-scaleFactor * Math.min(d1, Math.abs(mid - childMid)) / d1 +
            1.0f, 0.8f));
        child.setScaleX(scale);
        child.setScaleY(scale);
        if (alphaEnabled) {
          child.setAlpha(scale);
        }
        if (child.getTag() instanceof TextView) {
          TextView tv = (TextView) child.getTag();
          // (scale - 0.8) * 5 maps the 0.8 to 1.0 scale range onto a 0 to 1 blend, so the 0.853
          // tab above sits about 27% of the way to the second color. Bold applies from 0.97, which
          // is within about 20 px of the middle in that example.
          tv.setTextColor(ColorUtils.blendARGB(0xffA6ABC6, 0xffffffff, (scale - 0.8f) * 5));
          ViewStyles.setTextBold(tv, scale >= 0.97f);
          // The relayout is posted so it runs after the current scroll step rather than during it.
          tv.post(tv::requestLayout);
        }
      }
      return scrolled;
    } else {
      // In vertical orientation this manager consumes no horizontal scroll.
      return 0;
    }
  }
}
