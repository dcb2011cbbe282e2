/*
 * Adds top and bottom offsets to grid items whose spans are stacked vertically, so the gaps
 * between spans come out equal. Each item's span index is its adapter position modulo spanCount,
 * and includeEdge decides whether the outer edges also get spacing.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Example: with spanCount 3 and spacing 30 and includeEdge, spans 0, 1 and 2 get
        // top/bottom 30/10, 20/20 and 10/30, so every gap and edge totals 30. Without includeEdge
        // they get 0/20, 10/10 and 20/0, so the inner gaps are 30 and the edges are 0.
        int column = position % spanCount; // item column

        if (includeEdge) {
            outRect.top = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.bottom = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        } else {
            outRect.top = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.bottom = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
        }
    }
}
