/*
 * Remembers and restores the horizontal scroll position of nested RecyclerViews that an outer
 * adapter rebinds as its rows are recycled. restoreScrollState is called on each bind. It tags the
 * nested list with its outer position, jumps to any state saved for that position, then installs a
 * listener that records the first visible child and that child's x after every scroll. The
 * positions map is the shared state between binds, and offset is subtracted when restoring. The
 * nested list must use a LinearLayoutManager.
 */
package app.section.adapter;

import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.http.worker.SendLogWorker;

public class ScrollPositionRestorer {
    /**
     * Maps an outer adapter position to a pair: the first visible child position and that child's
     * x in pixels. onScrolled writes it, and the next bind of the same position reads it.
     */
    public SparseArray<Pair<Integer, Integer>> positions = new SparseArray<>();
    public final int offset;

    public ScrollPositionRestorer(int offset) {
        this.offset = offset;
    }

    public void restoreScrollState(RecyclerView nested, final int position) {
        // The tag records which outer position the recycled nested list now shows, and onScrolled
        // saves only when it matches. It is set before the listener is installed, so the int cast
        // in onScrolled always finds a value.
        nested.setTag(position);
        LinearLayoutManager lm = (LinearLayoutManager) nested.getLayoutManager();
        if (lm == null) {
            return;
        }

        Pair<Integer, Integer> state = positions.get(position);
        if (state != null) {
            // Clears the listener from an earlier bind before the jump is requested; a new
            // listener is set below in every case.
            nested.setOnScrollListener(null);
            com.socks.library.KLog.d("reset state: " + position, position, state.first, state.second, nested.getScrollState());
            // The saved x is measured from the list's left edge, while this offset argument counts
            // from the padded start, hence the subtractions. For example, x 40, padding 16 and
            // offset 16 give 8.
            lm.scrollToPositionWithOffset(state.first, state.second - lm.getPaddingLeft() - offset);
        }

        nested.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so only user drags are logged and
                // reported, not settling or idle.
                if (newState == 1) {
                    com.socks.library.KLog.d("onScrollStateChanged", "drag");
                    SendLogWorker.sendLog("dragStatus", "action=" + "drag");
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) {
                    return;
                }

                // With no children this is RecyclerView.NO_POSITION (-1); getChildX then finds no
                // view, and the pair (-1, 0) is stored.
                int firstVisiblePosition = lm.findFirstVisibleItemPosition();
                int locationXInRV = getChildX(lm, firstVisiblePosition);

                int tag = (int) recyclerView.getTag();
                if (tag == position) {
                    positions.put(tag, new Pair<>(firstVisiblePosition, locationXInRV));
                    com.socks.library.KLog.d("set state: " + tag, tag, position, firstVisiblePosition, locationXInRV, recyclerView.getScrollState());
                }
            }

            public int getChildX(LinearLayoutManager lm, int firstVisiblePosition) {
                View v = lm.findViewByPosition(firstVisiblePosition);
                if (v != null) {
                    return (int) v.getX();
                }
                return 0;
            }
        });
    }
}
