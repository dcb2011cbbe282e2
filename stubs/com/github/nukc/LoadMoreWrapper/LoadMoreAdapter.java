package com.github.nukc.LoadMoreWrapper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Stand-in for the LoadMoreWrapper list helper's adapter (served by no registry): the wrapped
 * adapter's rows followed by one footer row (loading, no more, or failed) once the list has rows.
 * The loading footer asks the listener for the next page when it is bound or scrolled into view,
 * once until the list changes or {@link LoadMoreWrapper#setLoadFailed} is called; a failed load
 * shows the failed footer and asks no more.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_FOOTER = -0x10ad;

    private final RecyclerView.Adapter original;
    int footerLayout;
    // noMoreLayout and showNoMore are stored here but nothing in this stub reads them, so the
    // no-more footer never shows. In the library, that footer shows once loading is turned off
    // with show-no-more enabled.
    int noMoreLayout;
    int failedLayout;
    boolean showNoMore;
    OnLoadMoreListener listener;
    private boolean loadFailed;
    /** The footer has asked since the list last changed. */
    private boolean asked;
    // Enabled has no members in this stub, so a listener cannot turn further loading off through
    // it as it can in the library. Here setLoadFailed(true) is the only thing that stops the
    // footer from asking again.
    private final Enabled enabled = new Enabled();

    public interface OnLoadMoreListener {
        void onLoadMore(Enabled enabled);
    }

    /** Handed to the listener with each request for the next page. */
    public static class Enabled {
    }

    LoadMoreAdapter(RecyclerView.Adapter original) {
        this.original = original;
        original.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                asked = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                asked = false;
                // The footer appears with the first rows, so a whole refresh is simplest then.
                if (original.getItemCount() == itemCount) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (original.getItemCount() == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getOriginalAdapter() {
        return original;
    }

    void setLoadFailed(boolean failed) {
        asked = false;
        if (loadFailed != failed) {
            loadFailed = failed;
            notifyDataSetChanged();
        }
    }

    private int footerLayout() {
        return loadFailed ? failedLayout : footerLayout;
    }

    private boolean hasFooter() {
        return original.getItemCount() > 0 && footerLayout() != 0;
    }

    @Override
    public int getItemCount() {
        return original.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= original.getItemCount()) {
            return TYPE_FOOTER;
        }
        return original.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (position >= original.getItemCount()) {
            return Long.MIN_VALUE;
        }
        return original.hasStableIds() ? original.getItemId(position) : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(new android.widget.FrameLayout(parent.getContext()));
        }
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        original.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        original.onBindViewHolder(holder, position, payloads);
    }

    private void bindFooter(FooterHolder holder) {
        ViewGroup box = (ViewGroup) holder.itemView;
        int layout = footerLayout();
        if (holder.layout != layout) {
            box.removeAllViews();
            LayoutInflater.from(box.getContext()).inflate(layout, box, true);
            holder.layout = layout;
        }
        if (!loadFailed && !asked && listener != null) {
            asked = true;
            // Asked after this layout pass, since the listener usually changes the list.
            box.post(() -> listener.onLoadMore(enabled));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            original.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        original.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                // Scrolled into view again, the footer asks again.
                boolean shown = hasFooter() && list.findViewHolderForAdapterPosition(getItemCount() - 1) != null;
                if (!shown) {
                    asked = false;
                } else if (!loadFailed && !asked && listener != null) {
                    asked = true;
                    list.post(() -> listener.onLoadMore(enabled));
                }
            }
        });
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : inner.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        original.onDetachedFromRecyclerView(recyclerView);
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        int layout;

        FooterHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
