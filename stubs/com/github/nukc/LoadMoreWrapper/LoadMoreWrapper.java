package com.github.nukc.LoadMoreWrapper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the LoadMoreWrapper list helper (served by no registry): wraps a list's adapter in
 * a {@link LoadMoreAdapter} that adds a footer row, and asks the listener for the next page when
 * that footer comes into view.
 */
public class LoadMoreWrapper {

    private final LoadMoreAdapter adapter;

    private LoadMoreWrapper(RecyclerView.Adapter<?> original) {
        adapter = new LoadMoreAdapter(original);
    }

    public static LoadMoreWrapper with(RecyclerView.Adapter<?> adapter) {
        return new LoadMoreWrapper(adapter);
    }

    /** Layout of the footer shown while more can be loaded. */
    public LoadMoreWrapper setFooterView(int layoutRes) {
        adapter.footerLayout = layoutRes;
        return this;
    }

    /** Layout of the footer shown once there is nothing more to load. */
    public LoadMoreWrapper setNoMoreView(int layoutRes) {
        adapter.noMoreLayout = layoutRes;
        return this;
    }

    /** Layout of the footer shown when a load failed. */
    public LoadMoreWrapper setLoadFailedView(int layoutRes) {
        adapter.failedLayout = layoutRes;
        return this;
    }

    public LoadMoreWrapper setShowNoMoreEnabled(boolean enabled) {
        adapter.showNoMore = enabled;
        adapter.notifyDataSetChanged();
        return this;
    }

    public LoadMoreWrapper setHasStableIds(boolean hasStableIds) {
        if (!adapter.hasObservers()) {
            adapter.setHasStableIds(hasStableIds);
        }
        return this;
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        adapter.listener = listener;
        return this;
    }

    /** True: loading failed or there is no more, the failed footer shows. False: the footer may ask again. */
    public LoadMoreWrapper setLoadFailed(boolean failed) {
        adapter.setLoadFailed(failed);
        return this;
    }

    public LoadMoreAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        return adapter;
    }
}
