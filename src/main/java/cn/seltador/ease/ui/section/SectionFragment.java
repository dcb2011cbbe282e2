/*
 * Shows one node's section list in a RecyclerView, driven by a ContentViewModel that the activity
 * keeps under the node's identity. newInstance stores the node in the arguments and onCreate reads
 * it back. onCreateView builds the adapter once, wraps it in a load-more footer and subscribes it
 * to node, ad, refresh, profile, unlock, trace, card and tips streams, most of which just redraw
 * the list. Data is reloaded by a local foreground broadcast, registered in onViewCreated and
 * unregistered in onDestroyView, and by the sleep or relax play state from MainViewModel for nodes
 * of those types.
 */
package cn.seltador.ease.ui.section;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.PlayTrace;
import cn.seltador.ease.utils.VisibleLifecycleOwner;
import cn.seltador.ease.widget.MyLoadingLayout;

import app.core.MainViewModel;
import app.state.RestrictManager;
import app.state.CardManager;
import app.state.PlayTraceManager;
import app.state.TipsGate;
import app.state.UnlockManager;
import app.state.UserSession;
import app.ui.content.ContentClickListener;
import app.ui.content.ContentViewModel;
import app.section.adapter.SectionAdapter2;

import java.util.Optional;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;

import java.lang.ref.WeakReference;

/**
 * Implements the adapter's sleep card callback; node callbacks go to the parent fragment instead.
 */
public class SectionFragment extends BaseFragment implements SectionAdapter2.SleepCardListener {
    public NodeBean node;
    /**
     * A separate lifecycle owner for the unlock, trace and aid-state observers; onCreateView
     * resets it and binds it to each new view lifecycle.
     */
    public VisibleLifecycleOwner lifecycleOwner = new VisibleLifecycleOwner();
    public ContentViewModel sectionViewModel;
    public MainViewModel aidViewModel;
    public SectionAdapter2 adapter;
    public AppForegroundListener foregroundListener;

    /**
     * Does nothing unless the node is set and has tips. The show log is sent while tipsShown is
     * false, even when RestrictManager hides the tips. Otherwise the adapter flag follows show,
     * and the first true also scrolls to the top and sets tipsShown. For example, true followed by
     * true logs, sets the flag and scrolls on the first call, and only sets the flag on the
     * second.
     */
    private void updateStoryTips(RecyclerView recycle, Boolean show) {
        if (!Optional.ofNullable(node).map(NodeBean::hasTips).orElse(Boolean.FALSE)) {
            return;
        }
        if (show!=null && show && !sectionViewModel.tipsShown) {
            SendLogWorker.sendLog("storyTipStatus", "action=show");
        }
        if (RestrictManager.getInstance().isHideStoryTips()) {
            return;
        }
        adapter.onFlagChanged(show);
        if (show!=null && show && !sectionViewModel.tipsShown) {
            recycle.scrollToPosition(0);
            sectionViewModel.tipsShown = true;
        }
    }

    /**
     * Every unlock, trace or card change redraws the whole list. The values are not read, except
     * that a null card is skipped.
     */
    private void onTracesUpdated(LongSparseArray traces) {
        ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
    }

    private void onTraceUpdated(PlayTrace trace) {
        ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
    }

    private void onCardUpdated(CardBean card) {
        if (card==null) {
            return;
        }
        ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
    }

    /**
     * Only a change to playing reloads the list; false does nothing.
     */
    private void onPlayStateChanged(Boolean isPlaying) {
        if (isPlaying) {
            sectionViewModel.reloadList();
        }
    }

    /**
     * Null is filtered out first, because onPlayStateChanged unboxes the Boolean.
     */
    private void onPlayStateOptional(Boolean isPlaying) {
        Optional.ofNullable(isPlaying).ifPresent(this::onPlayStateChanged);
    }

    /**
     * Type "sleepAid" observes the sleep tab stream and "relax" the relax tab stream; any other
     * type observes nothing.
     */
    private void observeAidState(NodeBean node) {
        LiveData<Boolean> playState = null;
        if ("sleepAid".equals(node.type)) {
            playState = aidViewModel.getSleepTab();
        } else if ("relax".equals(node.type)) {
            playState = aidViewModel.getRelaxTab();
        }
        if (playState!=null) {
            // Observed through the fragment's own lifecycleOwner, not getViewLifecycleOwner().
            playState.observe(getLifecycleOwner(), this::onPlayStateOptional);
        }
    }

    public static SectionFragment newInstance(NodeBean node) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        // The node must be Serializable. onCreate reads it back under the same "column-node" key.
        args.putSerializable("column-node", node);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            node = (NodeBean) getArguments().getSerializable("column-node");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // MainViewModel is shared with the activity.
        aidViewModel = new ViewModelProvider(getActivity())
                .get(MainViewModel.class);
        // node must be set by now, since getIdentity is called on it. onCreate leaves it null when there
        // are no arguments.
        sectionViewModel = ViewModelProviders.of(this.getActivity())
                .get(node.getIdentity(), ContentViewModel.class);
        // The key passed to get gives each node identity its own activity-scoped model, and a
        // rebuilt section with the same identity reuses that model.
        sectionViewModel.setNode(node);
        // On every view creation the owner is reset and moved to ON_CREATE before bindTo.
        lifecycleOwner.reset();
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycleOwner.bindTo(getViewLifecycleOwner());
        View view = inflater.inflate(R.layout.fragment_section_list, container, false);
        MyLoadingLayout loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadListener(new MyLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View view) {
                // Retry forces a fresh load through loadData(true).
                SectionFragment.getViewModel(SectionFragment.this).loadData(true);
            }
        });

        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is kept across view re-creation and built only once. Whatever getParentFragment() returns
        // must implement SectionNodeListener, or the cast throws.
        if (adapter==null) {
            // Seeded from the current value of the node stream, so getNodeLiveData must already
            // hold a node when the adapter is first built.
            adapter = new SectionAdapter2(sectionViewModel
                    .getNodeLiveData().getValue().nodeList, (SectionNodeListener) getParentFragment(), this);
        }
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        sectionViewModel.getNodeLiveData().observe(getViewLifecycleOwner(), new Observer<NodeBean>() {
            @Override
            public void onChanged(NodeBean nodeBean) {
                // Items are replaced on every change, but the overlay is hidden only once the
                // model reports a node list.
                adapter.setItems(nodeBean.nodeList);
                if (getViewModel(SectionFragment.this).hasNodeList()) {
                    loadingLayout.setLoading(false);
                }
            }
        });
        TipsGate.getInstance().getTipsShowed().observe(getViewLifecycleOwner(), (show) -> updateStoryTips(recyclerView, show));
        sectionViewModel.getAdLiveData().observe(getViewLifecycleOwner(), new Observer<AdBean>() {
            @Override
            public void onChanged(AdBean adBean) {
                adapter.onAd(adBean);
            }
        });
        sectionViewModel.getVipAdLiveData().observe(getViewLifecycleOwner(), new Observer<VipAdBean>() {
            @Override
            public void onChanged(VipAdBean ad) {
                adapter.onVipAd(ad);
            }
        });
        // The failed view reuses the no-more footer layout, so a failed load and the end of the
        // list look the same.
        final LoadMoreWrapper loadMoreHelper = LoadMoreWrapper
                .with((RecyclerView.Adapter) this.adapter);
        loadMoreHelper.setFooterView(R.layout.layout_more_refreshing_header);
        loadMoreHelper.setNoMoreView(R.layout.layout_more_pull_footer);
        loadMoreHelper.setLoadFailedView(R.layout.layout_more_pull_footer);
        loadMoreHelper.setShowNoMoreEnabled(true);
        loadMoreHelper.setHasStableIds(true);
        loadMoreHelper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.Enabled type) {
                com.socks.library.KLog.d("load more");
                loadMoreHelper.setLoadFailed(true);
            }
        });
        loadMoreHelper.into(recyclerView);
        sectionViewModel.getRefreshStateLiveData().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> code) {
                // Errors are shown only when no node list has been loaded; with a list already on
                // screen, any result just hides the overlay. A non-success is cast to
                // Result.Error: a ResException shows its string resource, and any other error
                // shows the exception message.
                if (!(code.isSuccess()) && !(getViewModel(SectionFragment.this).hasNodeList())) {
                    Result.Error error = (Result.Error) code;
                    if (error.getError() instanceof Result.ResException) {
                        loadingLayout.showMessageResource(
                                code.getErrResString());
                    } else {
                        loadingLayout
                                .showMessage(((Result.Error) code).getError().getMessage());
                    }
                } else {
                    loadingLayout.setLoading(false);
                }
            }
        });
        // A profile change redraws every item and clears the load-more failed flag.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile userProfile) {
                ((RecyclerView.Adapter)adapter).notifyDataSetChanged();
                loadMoreHelper.setLoadFailed(false);
            }
        });
        // Traces are tied to lifecycleOwner rather than getViewLifecycleOwner().
        UnlockManager.getInstance().getUnlocks().observe(getLifecycleOwner(), this::onTracesUpdated);
        PlayTraceManager.getInstance().getDelayedTrace().observe(getLifecycleOwner(), this::onTraceUpdated);
        // One observer instance serves both the active and the fresh card streams.
        Observer<CardBean> observer = this::onCardUpdated;
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), observer);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), observer);
        // Aid play state is observed only when the node is non-null.
        Optional.ofNullable(node).ifPresent(this::observeAidState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same receiver instance that onViewCreated registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(foregroundListener);
    }

    @Override
    public void onSleepCardClick() {
        // Clicking the sleep card turns tips off through TipsGate, whose tips stream feeds
        // updateStoryTips.
        TipsGate.getInstance().disableTips();
    }

    public VisibleLifecycleOwner getLifecycleOwner(){
        return lifecycleOwner;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single receiver instance is reused, so onDestroyView unregisters the same object that was
        // registered.
        if (foregroundListener==null) {
            foregroundListener = new AppForegroundListener(this);
        }
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(foregroundListener, new IntentFilter("action.ease.app.foreground"));
    }

    /**
     * Callbacks for node events of the section list.
     */
    public interface SectionNodeListener extends ContentClickListener {
        void onNodeOpen(NodeBean node);
        void onNodeUpdate(NodeBean node);
    }

    /**
     * Reloads the section list when the app comes back to the foreground.
     */
    public static final class AppForegroundListener extends BroadcastReceiver {
        /**
         * Held weakly, so the registered receiver does not keep a released fragment alive.
         */
        public final WeakReference<SectionFragment> fragmentRef;

        public AppForegroundListener(SectionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SectionFragment fragment = fragmentRef.get();
            if (fragment==null) {
                com.socks.library.KLog.debug("received app foreground message " + action + ", but fragment is released already");
                return;
            }
            // Reloads through the fragment's view model, reached by the static accessor.
            getViewModel(fragment).reloadList();
        }
    }

    /**
     * Used by the retry listener, the observers and the receiver; it returns null until
     * onCreateView sets the model.
     */
    public static ContentViewModel getViewModel(SectionFragment fragment) {
        return fragment.sectionViewModel;
    }
}
