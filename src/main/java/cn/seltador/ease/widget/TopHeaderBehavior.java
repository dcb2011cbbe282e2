/*
 * Fades a view in step with a collapsing AppBarLayout. Each time the bar moves, the bar's y
 * position is mapped against its total scroll range to an alpha for the child.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.util.ValueUtils;

import lib.log.core.Logger;

public class TopHeaderBehavior extends CoordinatorLayout.Behavior<View> {

  public TopHeaderBehavior() {
  }

  public TopHeaderBehavior(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return dependency instanceof AppBarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    if (dependency instanceof AppBarLayout) {
      AppBarLayout appBarLayout = (AppBarLayout) dependency;
      float range = appBarLayout.getTotalScrollRange();
      float currentY = appBarLayout.getY() ;
      // With a range of 300, a y of -150 gives 0.5, 0 gives 1 and -300 gives 0.
      float alpha = (currentY / range) + 1;
      Logger.log( "addOnOffsetChangedListener: " + currentY + "range: " + range + " a: " + ValueUtils.clampFloat(alpha));
      // A zero range would divide by zero, so in that case alpha is left as it was.
      if (range > 0) {
        child.setAlpha(ValueUtils.clampFloat(alpha));
      }
    }
    return true;
  }
}
