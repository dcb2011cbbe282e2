/*
 * Lets a visible CoordinatorLayout child take over drags in any direction once a step exceeds a
 * small slop. Down events store the touch point, and each move is compared with the point stored
 * by the previous event, which it then replaces. Events on a hidden or gone child go to the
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

public class TouchInterceptBehavior extends CoordinatorLayout.Behavior<View> {

  public int lastX;
  public int lastY;
  /**
   * One eighth of the platform's scaled touch slop; it stays 0 with the no-argument constructor,
   * so any nonzero step is intercepted.
   */
  public int touchSlop;

  public TouchInterceptBehavior() {
  }

  public TouchInterceptBehavior(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);

    touchSlop = viewConfiguration.getScaledTouchSlop() / 8;
  }


  // While the child is visible, intercept any move that exceeds the slop.
  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child,
    MotionEvent ev) {
    if (child.getVisibility() == View.VISIBLE) {
      Logger.log("TouchInterceptBehavior touched: " + ev.getAction());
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
          // The larger of the two per-event distances decides, so with a threshold of 2 px a step
          // of 3 px across and 0 down is intercepted.
          boolean block = Math.max(disX, disY) > touchSlop;
          Logger.log("disY: " + disY + " stop: " + touchSlop);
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
