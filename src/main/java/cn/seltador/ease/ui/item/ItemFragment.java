/*
 * Shows one content node as a scrolling feed, either as a full grid page (cellType 1,
 * ContentAdapter6, this fragment handles clicks) or as an embedded list (ContentListAdapter, the
 * parent fragment handles clicks). onCreate reads the arguments into fields, and onCreateView must
 * follow it because it keys a ContentViewModel by the column node, builds the adapter, wraps it
 * for paging and subscribes it to view-model and singleton LiveData. onViewCreated registers a
 * local broadcast receiver that reloads the list when the app returns to the foreground, and
 * onDestroyView unregisters it. Content clicks either open another screen or start playback, with
 * blocked items routed through a login or VIP check.
 */
package cn.seltador.ease.ui.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.utils.ViewLifecycleOwner;
import cn.seltador.ease.utils.VisibleLifecycleOwner;
import cn.seltador.ease.widget.MyLoadingLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.core.MainViewModel;
import app.core.navigation.NavigationHelper;
import app.player.PlayerPanel;
import app.state.CardManager;
import app.state.PlayTraceManager;
import app.state.UnlockManager;
import app.state.UpcomingContent;
import app.state.UserSession;
import app.ui.content.ContentActions;
import app.ui.content.ContentAdapter6;
import app.ui.content.ContentClickListener;
import app.ui.content.ContentListAdapter;
import app.ui.content.ContentViewModel;
import app.ui.content.FeedListener;
import app.vip2.VipViewModel;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.StringUtils;
import app.recycler.ToastUtils;

import java.util.Optional;

import java.lang.ref.WeakReference;

/**
 * A fragment representing a list of Items.
 * In list mode the parent fragment must implement {@link ContentClickListener}.
 */
public class ItemFragment extends Fragment implements ContentClickListener {
    /**
     * Read from "column-count"; a value of 0 is replaced by DensityUtils.getColumnCount() in
     * onCreate. A value of 1 or less gives a linear list, and anything larger gives a grid with
     * that many spans.
     */
    public int columnCount = 2;
    public MainViewModel relaxViewModel;
    public ContentViewModel itemViewModel;
    public NodeBean columnNode;
    public VipViewModel vipViewModel;

    /**
     * Value 1 selects grid-page mode: the grid layout, the status-bar-fitted header,
     * ContentAdapter6 and this fragment as click listener. Value 0 selects list mode, and only
     * list mode observes the sleep and relax tab flags.
     */
    public int cellType = 0;

    /**
     * Reset and rebound in every onCreateView, so one instance serves each view the fragment
     * creates.
     */
    public VisibleLifecycleOwner visibleLifecycleOwner = new VisibleLifecycleOwner();
    /**
     * Created lazily on the first onViewCreated and reused, so later views register and unregister
     * the same receiver object.
     */
    public BroadcastReceiver foregroundReceiver;

    /**
     * Refreshes the adapter rows for a card under two keys: the column's advType and the node's
     * tagCode. In grid mode the tagCode is first passed through ContentAdapter6.buildKey. A null
     * bean is ignored, and feed must also be a RecyclerView.Adapter, which holds for both adapters
     * built in onCreateView.
     */
    private void updateCard(FeedListener feed, CardBean bean) {
        if (bean == null) {
            return;
        }
        bean.notifyItemChanged(columnNode.advType, (RecyclerView.Adapter) feed);
        bean.notifyItemChanged(cellType == 1 ? ContentAdapter6.buildKey(itemViewModel.getNodeLiveData().getValue().tagCode) :
                itemViewModel.getNodeLiveData().getValue().tagCode, (RecyclerView.Adapter) feed);
    }

    /**
     * The Boolean is unboxed here, so a null would throw; handleRefreshFlag filters nulls before
     * calling this.
     */
    private void refreshIfTrue(Boolean b) {
        if (b) {
            itemViewModel.reloadList();
        }
    }

    /**
     * Observer for the tab flags: null is skipped, true reloads the list, false does nothing.
     */
    private void handleRefreshFlag(Boolean b) {
        Optional.ofNullable(b).ifPresent(bb -> refreshIfTrue(bb));
    }

    /**
     * Chooses the tab flag by node type: "sleepAid" uses the sleep tab, "relax" uses the relax
     * tab, and any other type subscribes to nothing. The subscription follows the visible
     * lifecycle owner, not the view lifecycle.
     */
    private void observeTypeData(NodeBean node) {
        LiveData data = null;
        if ("sleepAid".equals(node.type)) {
            data = relaxViewModel.getSleepTab();
        } else if ("relax".equals(node.type)) {
            data = relaxViewModel.getRelaxTab();
        }

        if (data != null) {
            data.observe(getVisibleLifecycleOwner(), (Observer<Boolean>) this::handleRefreshFlag);
        }
    }

    private void refreshOnVip(VipDetail detail) {
        // The detail argument is not read. Only the global UserSession decides whether the list
        // reloads.
        if (UserSession.getInstance().isVip()) {
            itemViewModel.reloadList();
        }
    }

    /**
     * Starts playback through MusicServiceUtils2 and passes the voice and the returned flag to the
     * host activity. The activity must implement PlayerPanel or the cast throws
     * ClassCastException.
     */
    private void playVoiceContent(ContentBean item, String source) {
        VoiceContent voice = item.voiceContent;
        boolean playService = MusicServiceUtils2.playAlbumContent(
                voice, null, source);
        ((PlayerPanel) getActivity()).setVoiceContent(voice,
                playService);
    }

    /**
     * Fallback passed to requireLogin in onContentClick for content whose playback is blocked.
     */
    private void openVipCenter(ContentBean item) {
        VipCenterActivity.startWithId(getContext(), true, item.getId());
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }


    /**
     * Opens a grid page for the node from the itemFragment destination. The title falls back
     * through StringUtils.orEmpty, and cell-type is 1 so the page runs in grid mode. No
     * column-count is set, so onCreate reads 0 and asks DensityUtils for the count.
     */
    public static void navigateToColumn(Fragment fragment, NodeBean node) {
        Bundle args = new Bundle();
        args.putString("title", StringUtils.orEmpty(node.name));
        args.putInt("cell-type", 1);
        args.putSerializable("column-node", node);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment),
                R.id.itemFragment, R.id.action_itemFragment_to_item_gridFragment, args);
    }



    /**
     * Same arguments as navigateToColumn, but the caller names the current destination; the action
     * is always the one from moreFragment to the grid page.
     */
    public static void navigateToColumnTo(Fragment fragment, NodeBean node, int dest) {
        Bundle args = new Bundle();
        args.putString("title", StringUtils.orEmpty(node.name));
        args.putInt("cell-type", 1);
        args.putSerializable("column-node", node);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment),
                dest, R.id.action_moreFragment_to_item_gridFragment, args);
    }

    /**
     * Builds a list-mode instance, because no cell-type is stored and getInt then yields 0.
     * Passing columnCount 0 defers to DensityUtils in onCreate.
     */
    public static ItemFragment newInstance(NodeBean node, int columnCount) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putSerializable("column-node", node);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing int arguments read as 0, so without "column-count" the count comes from
     * DensityUtils, for example when opened through navigateToColumn.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            columnNode = (NodeBean) getArguments().getSerializable("column-node");
            cellType = getArguments().getInt("cell-type");
            String title = getArguments().getString("title");
        }
        if (columnCount == 0) {
            columnCount = DensityUtils.getColumnCount();
        }
    }

    /**
     * A link ad opens its questionnaire URL in ManualActivity and records the click. Any other ad
     * is converted to a ContentBean and handled exactly like a content click, and a null
     * conversion is ignored.
     */
    @Override
    public void onAdClick(AdBean item, boolean force, String source) {
        if (item.isLink()) {
            ManualActivity.start(getContext(), item.questionnaireUrl, null);
            itemViewModel.trackQuestionnaireClick(getContext());
        } else {
            ContentBean content = item.toContentBean();
            if (content != null) {
                onContentClick(content, force, source);
            }
        }
    }

    @Override
    public void onVoiceClick(VoiceContent content, String source) {
        ActionSheetFragment.show(getParentFragmentManager(), content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // columnNode must be non-null here, because getIdentity() is called on it. The
        // ContentViewModel is keyed by that identity, so each column node gets its own view model
        // within the getActivity() scope.
        relaxViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        itemViewModel = ViewModelProviders.of(getActivity()).get(
                columnNode.getIdentity(), ContentViewModel.class);
        vipViewModel = new ViewModelProvider(getActivity()).get(VipViewModel.class);
        // The node must be set before the getNodeLiveData().getValue() reads below, which supply the
        // initial content list and tagCode.
        itemViewModel.setNode(columnNode);

        // region 1.Lifecycle
        visibleLifecycleOwner.reset();
        // Runs on every new view: the owner is reset, moved to CREATED, then bound to the current
        // view's lifecycle before any observer below is attached to it.
        visibleLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        visibleLifecycleOwner.bindTo(getViewLifecycleOwner());
        // endregion

        int layoutId = cellType == 1 ?
                R.layout.fragment_item_grid : R.layout.fragment_item_list;
        // Not attached here; the fragment framework adds the returned root to the container.
        View root = inflater.inflate(layoutId, container, false);
        if (cellType == 1) {
            // Only the grid layout is looked up for a header, and it is padded for the status bar
            // only when present.
            View header = root.findViewById(R.id.header);
            if (header != null) {
                DensityUtils.fitStatusBar(header);
            }
        }

        // The retry action of the loading layout requests a forced load of the first data.
        final MyLoadingLayout loadingLayout = root.findViewById(R.id.loadingLayout);
        loadingLayout.setOnReloadListener(new MyLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View v) {
                itemViewModel.loadData(true);
            }
        });


        RecyclerView recyclerView = root.findViewById(R.id.list);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        Context context = root.getContext();
        // Example: columnCount 2 builds a two-span grid where view types 1, 2, 3 and 5 of a
        // ContentListAdapter take both spans and every other type takes one.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // If the adapter is a com.github.nukc.LoadMoreWrapper.LoadMoreAdapter, the view types are read from its getOriginalAdapter() adapter
                    // instead, so the full-row rule still sees ContentListAdapter types.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) {
                        adapter = ((com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) adapter).getOriginalAdapter();
                    }
                    // these view types fill the whole row
                    if (adapter instanceof ContentListAdapter) {
                        if (adapter.getItemViewType(position) == 5) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 1) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 2) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 3) {
                            return columnCount;
                        } else {
                            return 1;
                        }
                    }
                    // Any other adapter, including ContentAdapter6 in grid mode, gives each
                    // position a single span.
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
        }


        FeedListener feedRef;
        RecyclerView.Adapter adapter;
        if (cellType == 1) {
            // The initial items come from the node LiveData, which setNode above has filled.
            ContentAdapter6 adapter6 = new ContentAdapter6(itemViewModel.getNodeLiveData().getValue().contentList, this);
            feedRef = adapter6;
            adapter = adapter6;
        } else {
            // In list mode, clicks go to getParentFragment(), which must implement ContentClickListener or this
            // cast throws. In grid mode the fragment itself is the listener.
            ContentListAdapter adapter5 = new ContentListAdapter(
                    itemViewModel.getNodeLiveData().getValue().contentList, (ContentClickListener) getParentFragment());
            feedRef = adapter5;
            adapter = adapter5;
        }

        // The node's tagCode is handed to the adapter as its source string.
        feedRef.setSource(itemViewModel.getNodeLiveData().getValue().tagCode);

        recyclerView.setAdapter(adapter);

        // Each node update replaces the adapter items. The loading view is hidden only when the
        // view model reports a content list; otherwise it keeps showing.
        itemViewModel.getNodeLiveData().observe(getViewLifecycleOwner(), new Observer<NodeBean>() {
            @Override
            public void onChanged(NodeBean node) {
                feedRef.setItems(node.contentList);
                if (itemViewModel.hasContentList()) {
                    loadingLayout.setLoading(false);
                }
            }
        });
        // Ad and VIP-ad updates are forwarded to the adapter, which decides how to place them.
        itemViewModel.getAdLiveData().observe(getViewLifecycleOwner(), adBean ->
                feedRef.onAd(adBean));
        itemViewModel.getVipAdLiveData().observe(getViewLifecycleOwner(), feedRef::onVipAd);

        // into() installs the wrapping LoadMoreAdapter on the RecyclerView, which is why
        // getSpanSize unwraps it before reading view types.
        com.github.nukc.LoadMoreWrapper.LoadMoreWrapper loadMore = com.github.nukc.LoadMoreWrapper.LoadMoreWrapper.with(adapter);
        loadMore.setFooterView(R.layout.loadmore_list_layout);
        loadMore.setNoMoreView(R.layout.loadmore_end_layout);
        loadMore.setLoadFailedView(R.layout.loadmore_end_layout);
        loadMore.setShowNoMoreEnabled(true);
        loadMore.setHasStableIds(true);
        // Reaching the footer requests the next page from the view model; the load-state observer
        // below then switches the footer.
        loadMore.setListener(new com.github.nukc.LoadMoreWrapper.LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.github.nukc.LoadMoreWrapper.LoadMoreAdapter.Enabled loadMoreLayout) {
                com.socks.library.KLog.d("load more");
                itemViewModel.loadNextPage();
            }
        });
        loadMore.into(recyclerView);


        // The footer is switched by nullness alone: a non-null Result sets the load-failed view
        // and null clears it.
        itemViewModel.getLoadStateLiveData().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (result != null) {
                    loadMore.setLoadFailed(true);
                } else {
                    loadMore.setLoadFailed(false);
                }
            }
        });
        // Success, or content already on screen, hides the loading view. Otherwise the result is
        // treated as Result.Error: a ResException shows its resource string, and any other error
        // shows its exception message.
        itemViewModel.getRefreshStateLiveData().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (result.isSuccess() || itemViewModel.hasContentList()) {
                    loadingLayout.setLoading(false);
                } else {
                    if (((Result.Error) result).getError() instanceof Result.ResException) {
                        loadingLayout.showMessageResource(result.getErrResString());
                    } else {
                        loadingLayout.showMessage(((Result.Error) result).getError().getMessage());
                    }
                }
            }
        });

        // A profile change redraws every row and clears the failed footer so paging can be
        // retried. This observer follows the view lifecycle.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile unlocks) {
                ((RecyclerView.Adapter) feedRef).notifyDataSetChanged();
                loadMore.setLoadFailed(false);
            }
        });
        // Unlock changes and delayed play traces also redraw every row, but they follow the
        // visible lifecycle owner.
        UnlockManager.getInstance().getUnlocks().observe(getVisibleLifecycleOwner(), unlocks -> {
            ((RecyclerView.Adapter) feedRef).notifyDataSetChanged();
        });
        PlayTraceManager.getInstance().getDelayedTrace().observe(
                getVisibleLifecycleOwner(), playTrace ->
                        ((RecyclerView.Adapter) feedRef).notifyDataSetChanged());

        // One observer is shared by the active-card and fresh-card streams, so both refresh rows
        // through updateCard.
        Observer<CardBean> cardObserver = bean -> {
            updateCard(feedRef, bean);
        };
        CardManager.getInstance().getActiveCard().observe(
                getViewLifecycleOwner(), cardObserver);
        CardManager.getInstance().getFreshCard().observe(
                getViewLifecycleOwner(), cardObserver);

        // Tab refresh flags apply only in list mode.
        if (cellType == 0)
            Optional.ofNullable(columnNode).ifPresent(node -> observeTypeData(node));

        // Each VIP detail update reloads the list if the session is now VIP.
        vipViewModel.getDetail().observe(getVisibleLifecycleOwner(), detail -> {
            refreshOnVip(detail);
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This releases the receiver passed to the registerReceiver(...) call in onViewCreated.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(foregroundReceiver);
    }

    /**
     * Observers registered through this follow visibleLifecycleOwner, not getViewLifecycleOwner(). Here that covers
     * the tab refresh flags, unlocks, delayed traces and VIP detail.
     */
    public ViewLifecycleOwner getVisibleLifecycleOwner() {
        return visibleLifecycleOwner;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered on every view creation; onDestroyView unregisters the same object, so each
        // registration has its matching unregister.
        if (foregroundReceiver == null) {
            foregroundReceiver = new AppForegroundListener(this);
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(foregroundReceiver,
                new IntentFilter(AppForegroundListener.NOTIFY_APP_FOREGROUND));
    }

    /**
     * The checks run in order and the first match wins; for example, text content always opens the
     * consult toast even if another flag is also set.
     */
    @Override
    public void onContentClick(ContentBean bean, boolean actively, String source) {
        com.socks.library.KLog.i("click at content" + bean.isAlbum());

        if (bean.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
        } else if (bean.isPreCourse()) {
            MasterClassActivity.start(getContext(), bean.courseResp);
        } else if (bean.isCourse()) {
            CourseActivity.start(getContext(), bean.courseResp);
        } else if (bean.isQuickEasy()) {
            QuickEasyFragment.navigateToItem(this, bean, source);
        } else if (bean.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance()
                            .getReleaseHint(bean.getId()),
                    0).show();
        } else if (bean.isAlbum()) {
            AlbumFragment.navigateToItem(this, bean, source);
        } else {
            // play here unless the card can take over; blocked content goes through the VIP check
            if (actively || bean.blockPlay() || !MusicServiceUtils2.canPlayOther(bean.getId())) {
                Runnable action = () -> playVoiceContent(bean, source);
                // Blocked content plays only through requireLogin, which is given the play action
                // and the VIP-center fallback and is tied to the view lifecycle.
                if (bean.blockPlay()) {
                    ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(),
                            action,
                            () -> openVipCenter(bean));
                } else {
                    action.run();
                }
            } else {
                CardManager.getInstance().updateCard(bean.getId(), source);
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent bean, String source) {
        // Only queues the voice through MusicServiceUtils2; no screen is opened.
        MusicServiceUtils2.enqueueContent(getContext(), bean);

    }

    @Override
    public void onVipAdShow(VipAdBean bean, boolean force, String source) {
        // Opens the VIP center without a content id, unlike openVipCenter.
        VipCenterActivity.start(getContext(), true);
    }

    @Override
    public void onVipAdClick(VipAdBean bean, boolean force, String source) {
        // This and the following click handlers delegate to ContentActions, passing this fragment
        // as the host.
        ContentActions.openVipAd(this, bean, force, source);
    }

    @Override
    public void onVoiceViewClick(View target, VoiceContent bean) {
        ContentActions.openVoiceView(this, target, bean);
    }

    @Override
    public void onArticleClick(ArticleContent bean) {
        ContentActions.openArticle(this, bean);
    }

    @Override
    public void onVoiceSelected(VoiceContent item, boolean actively, String source) {
        ContentActions.openVoiceOptions(this, item, actively, source);
    }

    @Override
    public void onMenuClick(TopMenu bean, String source) {
        ContentActions.openMenu(this, bean, source);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent bean, boolean actively, String source) {
        ContentActions.openVoiceAtWithOptions(
                this, position, bean, actively,
                source);
    }

    @Override
    public void onNodeClick(NodeBean bean) {
        ContentActions.openNode(this, bean);
    }

    @Override
    public void onVoiceAtIndex(int position, VoiceContent bean) {
        ContentActions.openVoiceAt(this, position, bean);
    }

    /**
     * Reloads the fragment's list when the app comes back to the foreground.
     */
    public static final class AppForegroundListener extends BroadcastReceiver {
        /**
         * Senders must broadcast this exact action through LocalBroadcastManager for onReceive to
         * run.
         */
        final static String NOTIFY_APP_FOREGROUND = "action.ease.app.foreground";
        /**
         * Held weakly so the registered receiver does not by itself keep the fragment reachable.
         */
        public final WeakReference<ItemFragment> fragmentRef;

        public AppForegroundListener(ItemFragment forag) {
            fragmentRef = new WeakReference<>(forag);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ItemFragment fragment = fragmentRef.get();
            // A cleared reference means the fragment has been collected, so the message is logged
            // and dropped.
            if (fragment == null) {
                com.socks.library.KLog.debug("received app foreground message " + action + ", but " +
                        "fragment is released already");
                return;
            }
            // itemViewModel is assigned in onCreateView, which runs before onViewCreated registers
            // this receiver.
            fragment.itemViewModel.reloadList();
        }
    }
}
