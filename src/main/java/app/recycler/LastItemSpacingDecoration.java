/*
 * Sets each item's bottom offset: lastBottomSpacing for the adapter's last item, and bottomSpacing
 * for every other item.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Optional;

public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public int bottomSpacing;
    public int lastBottomSpacing;

    public LastItemSpacingDecoration(int bottomSpacing, int lastBottomSpacing) {
        this.bottomSpacing = bottomSpacing;
        this.lastBottomSpacing = lastBottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent,@NonNull RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);

        // With no adapter the count falls back to 0, so the compared value becomes -1, which is
        // what getChildAdapterPosition returns for a view without an adapter position.
        if (itemPosition == Optional.ofNullable(parent.getAdapter())
                .map(RecyclerView.Adapter::getItemCount)
                .orElse(0) - 1) {
            outRect.bottom = lastBottomSpacing;
        } else {
            outRect.bottom = bottomSpacing;
        }
    }
}
