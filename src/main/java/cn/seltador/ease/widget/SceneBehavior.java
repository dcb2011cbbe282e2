/*
 * Lets a CoordinatorLayout child take over vertical drags while it is raised above its siblings.
 * Each down or move event stores the touch point in lastX and lastY, and each move is compared
 * with the point from the previous event. The child intercepts once a step is more vertical than
 * horizontal and also larger than touchSlop. If the child is not elevated, events go to the
 * default behavior.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import lib.log.core.Logger;

public class SceneBehavior extends CoordinatorLayout.Behavior<View> {

  public int lastX;
  public int lastY;
  /**
   * One eighth of the platform's scaled touch slop; the no-argument constructor leaves it 0, so
   * any vertical-leaning step counts.
   */
  public int touchSlop;

  public SceneBehavior() {
  }

  public SceneBehavior(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);

    touchSlop = viewConfiguration.getScaledTouchSlop() / 8;
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    // Any non-null sibling passes this check, so the child is linked to every other view in the
    // parent.
    return dependency instanceof View;
  }

  // While the child is elevated, intercept moves that are mostly vertical and exceed the slop.
  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child,
    MotionEvent ev) {
    if (child.getElevation() > 0) {
      Logger.log("SceneBehavior touched: " + ev.getAction());
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastX = (int) ev.getX();
          lastY = (int) ev.getY();
          break;
        case MotionEvent.ACTION_MOVE:
          int x = (int) ev.getX();
          int y = (int) ev.getY();
          int disX = Math.abs(x - lastX);
          int disY = Math.abs(y - lastY);
          // Distances are per event, not measured from the down event, because lastX and lastY are
          // overwritten after every move; a step with equal dx and dy is not intercepted. With a
          // threshold of 2 px, a step of 1 px across and 3 px down is intercepted.
          boolean block = disY > disX;
          if (block) {
            block = disY > touchSlop;
            Logger.log("disY: " + disY + " stop: " + touchSlop);
          }
          lastX = x;
          lastY = y;
          return block;
        default:
          break;
      }
    }

    return super.onInterceptTouchEvent(parent, child, ev);
  }
}
