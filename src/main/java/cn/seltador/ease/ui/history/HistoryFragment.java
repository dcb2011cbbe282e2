/*
 * Displays the history list by feeding a VoiceViewModel's LiveData into one of two adapters and
 * handling item taps. onCreate fixes the column count before any view exists. onViewCreated then
 * builds the layout manager, adapter, load-more footer and observers, and the adapter reports taps
 * back to this fragment through ContentClickListener. A tap either opens another screen, starts
 * playback through MusicServiceUtils2 and the host PlayerPanel, or hands the item id to
 * CardManager, whose active and fresh card LiveData then refresh the list. The enter transition is
 * held back until list data has been laid out or 150 ms have passed.
 */
package cn.seltador.ease.ui.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.home.HomeFragment;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import io.reactivex.functions.Consumer;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;

import app.state.RestrictManager;
import app.state.CardManager;
import app.state.UpcomingContent;
import app.core.navigation.NavigationHelper;
import app.network.ApiClient;
import app.player.PlayerPanel;
import app.ui.content.ContentActions;
import app.ui.content.ContentAdapter;
import app.ui.content.ContentClickListener;
import app.ui.content.ContentListAdapter;
import app.ui.content.FeedListener;
import app.ui.content.VoiceListAdapter;
import voice.ui.VoiceViewModel;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import app.recycler.LastItemSpacingDecoration;
import app.recycler.ToastUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows play history either as a content feed (ContentAdapter over ContentBean) or as a voice list
 * (VoiceListAdapter over VoiceContent). RestrictManager's content-feed flag picks the mode. It is read
 * again in onCreate and in several places in onViewCreated, and every read must agree.
 */
public class HistoryFragment extends BaseFragment implements ContentClickListener {
    /**
     * Created in onViewCreated. It is scoped to this fragment, so the list and load state survive
     * a view rebuild within the same fragment instance.
     */
    public VoiceViewModel viewModel;
    /**
     * Above 1, this selects a grid layout in onViewCreated. Feed mode always ends at 1, so the
     * grid is only reachable in voice-list mode.
     */
    public int columnCount;
    /**
     * Wraps the list adapter to add a footer for loading, no-more and load-failed states, and
     * triggers paging through the ViewModel.
     */
    public LoadMoreWrapper loadMoreHelper;

    /**
     * Column count resolution: a missing "column-count" argument reads as 0 and falls back to
     * DensityUtils, and feed mode then overrides any value. For example, no arguments with the
     * feed off gives the density-based count, while an argument of 3 with the feed on gives 1.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            getArguments().getString("title");
        }
        if (columnCount == 0) {
            columnCount = DensityUtils.getColumnCount();
        }
        if (RestrictManager.getInstance().isContentFeedEnabled()) {
            columnCount = 1;
        }
    }

    /**
     * The same gate as the playable branch of onContentClick. Forecast items only show a release
     * hint, and the play path refetches the voice before playing.
     */
    @Override
    public void onVoiceSelected(VoiceContent vc, boolean fromExo, String currentSource) {
        if (vc.isForecast()){
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(vc.id), Toast.LENGTH_SHORT).show();
            return;
        }

        // Playback goes through this fragment when the tap came from the player, the item is
        // gated, or MusicServiceUtils2 refuses to switch to this id. In every other case the tap
        // only moves the current card.
        if (fromExo || vc.blockPlay() || !MusicServiceUtils2.canPlayOther(vc.id)) {
            // Fetches the voice fresh, so the gate in accept is checked on the server copy rather
            // than on the tapped list item.
            ApiClient.getInstance(1).fetchVoice(vc.id, null, null).subscribe(new Consumer<Response<VoiceContent>>() {
                private void playAfterLoad(Response<VoiceContent> response) {
                    // Passes no source, unlike playContent, which forwards currentSource.
                    boolean playing = MusicServiceUtils2.playAlbumContent(response.data, null, null);
                    ((PlayerPanel) getActivity()).setVoiceContent(response.data, playing);
                }

                private void openVipCenterFor(Response<VoiceContent> response) {
                    VipCenterActivity.startWithId(getContext(), true, response.data.id);
                }

                @Override
                public void accept(Response<VoiceContent> response) throws Exception {
                    // A failed response or one with a null payload does nothing here.
                    if (response.isSuccess() && response.data != null) {
                        Runnable playAction = () -> {
                            playAfterLoad(response);
                        };
                        // A gated item asks the host to require login. The host then runs
                        // playAction or falls back to opening the VIP center for this id. The cast
                        // requires the host activity to implement PlayerPanel.
                        if (response.data.blockPlay()) {
                            ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), playAction, () -> {
                                openVipCenterFor(response);
                            });
                        } else {
                            playAction.run();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        } else {
            // Only the card selection changes here. The list redraws later through the card
            // observers registered in onViewCreated.
            CardManager.getInstance().updateCard(vc.id, currentSource);
        }
    }

    /**
     * A tap on the item body opens the action sheet rather than playing.
     */
    @Override
    public void onVoiceClick(VoiceContent vc, String currentSource) {
        ActionSheetFragment.show(getParentFragmentManager(), vc);
    }

    /**
     * Navigates using the action and destination used outside the home screen, passing only a
     * title, so onCreate falls back to the computed column count.
     */
    public static void navigateToHistory(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "播放历史");
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.history_fragment, R.id.dest_common, bundle);
    }

    /**
     * Same as navigateToHistory, but uses the home header's action and the destination variant
     * without the player.
     */
    public static void navigateToHistoryFromHome(HomeFragment homeFragment) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "播放历史");
        NavigationHelper.navigate(NavHostFragment.findNavController(homeFragment), R.id.header_history_fragment, R.id.dest_common_without_player, bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the shared common fragment layout. The toolbar, the list and the empty view are all
        // looked up from it in onViewCreated.
        View v = inflater.inflate(R.layout.layout_common_fragment, container, false);
        DensityUtils.fitStatusBar(v.findViewById(R.id.content_layout));
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SendLogWorker.sendLog("ambianceThemeStatus", "action=show, from=history");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Enter animation waits for the first list data. The observers below start it on the next
        // pre-draw, and the timeout starts it anyway after 150 ms.
        postponeEnterTransition(150, TimeUnit.MILLISECONDS);

        viewModel = new ViewModelProvider(this).get(VoiceViewModel.class);
        final View emptyView = view.findViewById(R.id.empty_view);
        TextView tip = (TextView) emptyView.findViewById(R.id.empty_view_tv);
        tip.setText(R.string.no_history_tip);
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        // Feed mode only: extra spacing sized from 16 dp and the player view height.
        if (RestrictManager.getInstance().isContentFeedEnabled()){
            recyclerView.addItemDecoration(new LastItemSpacingDecoration(DensityUtils.dpToPx(App.getInstance(), 16), App.getInstance().getResources().getDimensionPixelSize(R.dimen.playerview_b1_height)));
        }
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        final Context context = view.getContext();
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layout = new GridLayoutManager(context, columnCount);
            // Only a ContentListAdapter gets full-width rows. View types 5, 1 and 2 span every
            // column, and all other items take one cell. For example, with 3 columns a type-2 row
            // spans 3 while any other type spans 1.
            layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof ContentListAdapter) {
                        if (adapter.getItemViewType(position) == 5) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 1) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 2) {
                            return columnCount;
                        }
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layout);
        }
        RecyclerView.Adapter adapter;

        // The listener and the adapter are the same object, so later calls to setItems and the
        // cast in the card observer both reach the list actually shown.
        final FeedListener listener;
        if (RestrictManager.getInstance().isContentFeedEnabled()){
            // Starts from whatever the ViewModel already holds. The raw List cast bridges the
            // adapter's element type.
            ContentAdapter adapter2 = new ContentAdapter((List) viewModel.getContentBeans().getValue(), this);
            listener = adapter2;
            adapter = adapter2;
        } else {
            VoiceListAdapter adapter1 = new VoiceListAdapter((List) viewModel.getVoiceContents().getValue(), this);
            listener = adapter1;
            adapter = adapter1;
        }
        // This tag is used both as the adapter's source and when notifying card changes, which
        // keeps the two consistent.
        final String platformTag = DeviceInfo.platformTag(this, getContext());
        listener.setSource(platformTag);
        recyclerView.setAdapter(adapter);

        // Pre-draw is watched on the container rather than the list so the transition starts once
        // the whole fragment view is laid out.
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (RestrictManager.getInstance().isContentFeedEnabled()){
            viewModel.getContentBeans().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
                @Override
                public void onChanged(@Nullable List<ContentBean> contentBeans) {
                    listener.setItems(contentBeans);
                    // A null list counts as empty, and in both cases the empty-state tip is shown.
                    boolean isEmpty = contentBeans == null || contentBeans.isEmpty();
                    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    // Each emission adds a one-shot listener. It removes itself before starting
                    // the transition, and returning true lets the frame draw.
                    parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            parent.getViewTreeObserver().removeOnPreDrawListener(this);
                            startPostponedEnterTransition();
                            return true;
                        }
                    });
                }
            });
        } else {
            viewModel.getVoiceContents().observe(getViewLifecycleOwner(), new Observer<List<VoiceContent>>() {
                @Override
                public void onChanged(@Nullable List<VoiceContent> changedVcs) {
                    listener.setItems(changedVcs);
                    // Same handling as the feed observer, applied to the voice list.
                    boolean isEmpty = changedVcs == null || changedVcs.isEmpty();
                    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            parent.getViewTreeObserver().removeOnPreDrawListener(this);
                            startPostponedEnterTransition();
                            return true;
                        }
                    });
                }
            });
        }

        loadMoreHelper =  LoadMoreWrapper.with(adapter);
        loadMoreHelper.setFooterView(R.layout.custom_footer);
        loadMoreHelper.setNoMoreView(R.layout.custom_no_more);
        // A failed load reuses the no-more layout, so a failure and the end of the list look
        // alike.
        loadMoreHelper.setLoadFailedView(R.layout.custom_no_more);
        loadMoreHelper.setShowNoMoreEnabled(true);
        loadMoreHelper.setHasStableIds(true);
        // Each scroll to the footer asks the ViewModel for the next page. The new data arrives
        // through the list observers above.
        loadMoreHelper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.Enabled status) {
                com.socks.library.KLog.d("load more");
                viewModel.loadMore();
            }
        });
        loadMoreHelper.into(recyclerView);

        // Every non-null load result, success or not, is passed to the helper with setLoadFailed(true).
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> r) {
                if (r != null) {
                    loadMoreHelper.setLoadFailed(true);
                }
            }
        });

        // One observer is shared by the active and fresh card streams. A null card is ignored, and
        // any other card redraws its rows in the list adapter under platformTag.
        Observer<CardBean> cardBeanObserver = new Observer<CardBean>() {
            @Override
            public void onChanged(@Nullable CardBean cardBean) {
                if (cardBean == null) {
                    return;
                }
                cardBean.notifyItemChanged(platformTag, (RecyclerView.Adapter) listener);
            }
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardBeanObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardBeanObserver);
    }

    /**
     * Checks run in order: text items, courses and quick-easy items are routed or ignored first,
     * then forecasts and albums, then the play-or-card decision. An item matching several checks
     * takes the first branch.
     */
    @Override
    public void onContentClick(ContentBean bean, boolean fromExo, String currentSource) {
        com.socks.library.KLog.i("click at content" + bean.isAlbum());
        if (bean.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        } else if (bean.isPreCourse()) {
            MasterClassActivity.start(getContext(), bean.courseResp);
            return;
        } else if (bean.isCourse()) {
            CourseActivity.start(getContext(), bean.courseResp);
            return;
        } else if (bean.isQuickEasy()) {
            return;
        }

        if (bean.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(bean.getId()), Toast.LENGTH_SHORT).show();
            return;
        } else if (bean.isAlbum()) {
            return;
        } else if (fromExo || bean.blockPlay() || !MusicServiceUtils2.canPlayOther(bean.getId())) {
            Runnable playAction = () -> {
                playContent(bean, currentSource);
            };
            if (bean.blockPlay()) {
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), playAction, () -> {
                    openVipCenter(bean);
                });
            } else {
                playAction.run();
            }
        } else {
            CardManager.getInstance().updateCard(bean.getId(), currentSource);
        }
    }

    /**
     * Plays the bean's voice with the tap's source and tells the host PlayerPanel whether playback
     * started.
     */
    private void playContent(ContentBean bean, String currentSource) {
        boolean playing = MusicServiceUtils2.playAlbumContent(bean.voiceContent, null, currentSource);
        ((PlayerPanel) getActivity()).setVoiceContent(bean.voiceContent, playing);
    }

    /**
     * The VIP fallback used when the login requirement is not met for a gated item.
     */
    private void openVipCenter(ContentBean bean) {
        VipCenterActivity.startWithId(getContext(), true, bean.getId());
    }

    /**
     * A detail tap adds the voice to the play queue instead of starting it.
     */
    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String currentSource) {
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voiceContent) {
        ContentActions.openVoiceView(this, view, voiceContent);
    }

    /**
     * The remaining callbacks pass straight through to ContentActions with this fragment as the
     * context.
     */
    @Override
    public void onVipAdClick(VipAdBean vipAdBean, boolean fromExo, String currentSource) {
        ContentActions.openVipAd(this, vipAdBean, fromExo, currentSource);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAdBean, boolean fromExo, String currentSource) {
        ContentActions.showVipAd(this, vipAdBean, fromExo, currentSource);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent vc, boolean fromExo, String currentSource) {
        ContentActions.openVoiceAtWithOptions(this, position, vc, fromExo, currentSource);
    }

    @Override
    public void onVoiceAtIndex(int cardIndex, VoiceContent vc) {
        ContentActions.openVoiceAt(this, cardIndex, vc);
    }

    @Override
    public void onNodeClick(NodeBean bean) {
        ContentActions.openNode(this, bean);
    }

    @Override
    public void onAdClick(AdBean bean, boolean fromExo, String currentSource) {
        ContentActions.openAd(this, bean, fromExo, currentSource);
    }

    @Override
    public void onArticleClick(ArticleContent ac) {
        ContentActions.openArticle(this, ac);
    }

    @Override
    public void onMenuClick(TopMenu menu, String currentSource) {
        ContentActions.openMenu(this, menu, currentSource);
    }
}
