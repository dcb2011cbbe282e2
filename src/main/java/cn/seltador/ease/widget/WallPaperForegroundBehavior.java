/*
 * Drives a foreground layer opposite to the wallpaper, using the same y-to-ratio mapping over
 * maxScroll. Its alpha is 0.85 times one minus the ratio to the fourth power, and the view is
 * clickable only while that alpha exceeds 0.8.
 */
package cn.seltador.ease.widget;

import cn.seltador.ease.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import lib.log.core.Logger;

public class WallPaperForegroundBehavior extends CoordinatorLayout.Behavior<View> {

  /**
   * Static and separate from WallPaperBehavior's field of the same name; it is shared by all
   * instances of this class.
   */
  public static float deltaY;
  public float initialY;
  public float maxScroll;

  public WallPaperForegroundBehavior() {
  }

  public WallPaperForegroundBehavior(Context context, AttributeSet attributeSet) {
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

    float alpha = (dependency.getY() - deltaY) / maxScroll;
    Logger.log("dependency y: " + dependency.getY() + "deltaY: " + deltaY + "child height: " + child.getHeight() + "alpha: " + alpha);
    alpha = Math.max(alpha, 0f);
    // With maxScroll 200, y 0 gives 0, y -100 gives about 0.797 and a full collapse gives 0.85.
    float foregroundAlpha = (1 - (alpha * alpha * alpha * alpha)) * 0.85f;
    child.setAlpha(foregroundAlpha);
    // The layer becomes clickable once the ratio drops below about 0.49, so with maxScroll 200 a y
    // under about -102, and it takes taps only when nearly opaque.
    child.setClickable(foregroundAlpha > 0.8);
    return true;
  }
}
