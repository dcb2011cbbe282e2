/*
 * Fades a wallpaper view out as an AppBarLayout scrolls up. The bar's y over a distance of
 * maxScroll, read from a dimension resource, becomes a ratio, and alpha is that ratio to the
 * fourth power.
 */
package cn.seltador.ease.widget;

import cn.seltador.ease.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import lib.log.core.Logger;

public class WallPaperBehavior extends CoordinatorLayout.Behavior<View> {

  /**
   * Static, so it is shared by every instance of this class; it is set to minus maxScroll on the
   * first change and then kept.
   */
  public static float deltaY;
  public float initialY;
  public float maxScroll;

  public WallPaperBehavior() {
  }

  public WallPaperBehavior(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    maxScroll = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_max_scroll);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return dependency instanceof AppBarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    if (deltaY == 0) deltaY = 0.0f - maxScroll;

    if (initialY == 0) initialY = dependency.getY();

    // Equals y / maxScroll + 1. With maxScroll 200, y 0 gives 1, y -100 gives 0.5 and so alpha
    // 0.0625, and y -200 or lower gives 0.
    float alpha = (dependency.getY() - deltaY) / maxScroll;
    Logger.log("dependency y: " + dependency.getY() + "deltaY: " + deltaY + "child height: " + child.getHeight() + "alpha: " + alpha);
    alpha = Math.max(alpha, 0f);
    child.setAlpha(alpha * alpha * alpha * alpha);
    return true;
  }
}
