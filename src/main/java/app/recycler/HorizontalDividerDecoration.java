/*
 * Draws a divider line below each attached child, spanning the parent's width inside its left and
 * right padding. The divider is painted in onDraw, so it sits beneath the item views; no item
 * offsets are reserved for it.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import androidx.core.content.ContextCompat;

public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;

    public HorizontalDividerDecoration(Context context) {
        // Loaded once; its intrinsic height sets the divider's thickness.
        divider = ContextCompat.getDrawable(context, R.drawable.ic_divider_alpha);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Covers every attached child, including the last, so the final item also gets a divider.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts just below the child's bottom margin, measured from its layout bottom.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
