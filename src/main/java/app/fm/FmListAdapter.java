/*
 * Shows FM channel titles in a list that appears endless: it reports Integer.MAX_VALUE rows and
 * maps each adapter position onto the items with a modulo around a fixed center offset. setItems
 * swaps the list and redraws every row, and each title click forwards the adapter position to the
 * listener.
 */
package app.fm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.FmBean;

import java.util.ArrayList;
import java.util.List;

public class FmListAdapter extends RecyclerView.Adapter<FmListAdapter.FmViewHolder> {

    public List<FmBean> items = new ArrayList<>();
    public OnFmClickListener listener;

    public FmListAdapter(OnFmClickListener listener){
        this.listener = listener;
    }

    public interface OnFmClickListener {
        void onFmClick(int index);
    }

    @Override
    public FmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fm_tab, parent, false);
        return new FmViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FmViewHolder holder, int position) {
        int realPosition = toRealPosition(position);
        FmBean item = items.get(realPosition);
        holder.title.setText(item.name);
        holder.title.setOnClickListener(v -> {
            // The listener receives the raw adapter position, not the item index; the receiver
            // must fold it with toRealPosition to find the item.
            this.onItemClicked(position, v);
        });
    }

    private void onItemClicked(int position, View v) {
        if (null != listener) {
            listener.onFmClick(position);
        }
    }

    public int getRealCount() {
        return (null == items) ? 0 : items.size();
    }

    /**
     * Only meaningful for a non-empty list, since the modulo divides by the count. Example with 4
     * items and offset 1073741824: position 1073741823 gives -1 % 4 = -1, which is shifted to 3,
     * the last item.
     */
    public final int toRealPosition(int position) {
        int count = getRealCount();
        int realPosition = (position - getCenterOffset()) % count;
        if (realPosition < 0) {
            realPosition += count;
        }
        return realPosition;
    }

    // first multiple of the item count at or above 2^30 - 1, so the endless list starts on item 0
    public int getCenterOffset() {
        int start = (1 << 30) - 1;
        if (0 == getRealCount()) {
            return start;
        }

        if (start % getRealCount() == 0) {
            return start;
        }
        // Scans upward for the next multiple. With 4 items, 1073741823 leaves remainder 3, so the
        // loop stops at 1073741824; with 3 items the start itself is a multiple and is returned
        // directly.
        for (int i = start + 1; ; ++i) {
            if (i % getRealCount() == 0) {
                return i;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Any non-empty list reports Integer.MAX_VALUE rows so the list scrolls as if it were
        // endless. Every position is folded back by toRealPosition.
        return (0 == getRealCount()) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int position) {
        return toRealPosition(position);
    }

    public void setItems(List<FmBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(FmViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Queues a layout request for the title to run after attachment, on a later pass of the
        // view's message loop.
        holder.title.post(holder.title::requestLayout);
    }

    public static class FmViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView title;

        public FmViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.fm_tab_title);
            itemView.setTag(title);
        }
    }
}
