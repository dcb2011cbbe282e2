/*
 * Shows a list of content from an activity-scoped ContentListViewModel in a RecyclerView under a
 * collapsing app bar, with a LoadMoreWrapper footer that requests more pages. onCreateView must
 * run first because it obtains the view model. onViewCreated then builds the adapter and observes
 * contents, refresh and load-more results, the user profile, play traces and cards, updating the
 * adapter, footer or loading layout. Clicks come back through ContentClickListener: onContentClick
 * sends non-VIP users to the VIP center and otherwise dispatches by content type. The other
 * callbacks forward to ActionSheetFragment, MusicServiceUtils2 or ContentActions.
 */
package cn.seltador.ease.ui.viponly;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.PlayTrace;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.MyLoadingLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.state.PlayTraceManager;
import app.state.CardManager;
import app.state.UserSession;
import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.ui.content.ContentAdapter5;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.contentlist.ContentListViewModel;
import app.util.ValueUtils;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;

import java.util.List;

public class VipOnlyFragment extends BaseFragment implements ContentClickListener {

    /**
     * Assigned in onCreateView and null before it, so reload and every observer depend on
     * onCreateView having run.
     */
    public ContentListViewModel viewModel;
    /**
     * Zero means unset and is replaced in onCreate by DensityUtils.getColumnCount(); at 1 or below
     * the list is linear, otherwise it is a grid with this many columns.
     */
    public int spanCount;

    /**
     * Starts the content's voice through MusicServiceUtils2 with no album argument, then passes
     * the voice and the returned auto-play flag to the host's player panel.
     */
    private void playContent(ContentBean content, String from) {
        boolean autoPlayed = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, from);
        // The cast assumes getActivity() returns a PlayerPanel. Any other host throws ClassCastException
        // here.
        PlayerPanel playerView = (PlayerPanel) getActivity();
        playerView.setVoiceContent(content.voiceContent, autoPlayed);
    }

    /**
     * Opens the VIP center for this content's id; onContentClick passes it as the second callback
     * to requireLogin for blocked content.
     */
    private void openVipPage(ContentBean bean) {
        VipCenterActivity.startWithId(getContext(), true, bean.getId());
    }

    /**
     * Bound to the loading layout's reload action; the view argument is ignored and refresh(true)
     * is requested again.
     */
    private void reload(View v) {
        viewModel.refresh(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Only a zero value is filled in, so a span count already assigned before onCreate is
        // kept.
        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String from) {
        // Shows the action sheet for the voice on the parent fragment manager; the from tag is not
        // used.
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model comes from getActivity()'s provider, not this fragment's, so its contents are
        // shared with anything else using that owner.
        viewModel = new ViewModelProvider(getActivity()).get(ContentListViewModel.class);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vip_only, container, false);
        View appBar = view.findViewById(R.id.toolbar_container);
        DensityUtils.fitStatusBar(appBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon hands off to the host's back handling, so it
                // behaves like the system back key.
                getActivity().onBackPressed();

            }
        });
        View placeHolderView = view.findViewById(R.id.view_place_holder);
        // The cast requires the placeholder's parent to be a CollapsingToolbarLayout; any other
        // parent throws ClassCastException.
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) placeHolderView.getLayoutParams();
        int statusBarHeight = DensityUtils.getStatusBarHeight(getContext());
        // A height of 0 or less leaves the existing margins; otherwise the top margin becomes the
        // status bar height and the other three margins become 0.
        if (statusBarHeight > 0) {
            params.setMargins(0, statusBarHeight, 0, 0);
        }
        placeHolderView.setLayoutParams(params);

        MyLoadingLayout loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadListener((v) -> reload(v));
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final Context context = view.getContext();
        // For example, a span count of 1 gives a single-column linear list, while 3 gives a grid
        // of three columns.
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }
        // The adapter is seeded with the current contents, which can be null before the first
        // load; the contents observer below replaces them later.
        ContentAdapter5 contentAdapter = new ContentAdapter5(viewModel.getContents().getValue(), this);
        // The source tag is computed once and shared by the adapter, the click handlers' playback
        // and the card observer.
        final String from = DeviceInfo.platformTag(this, getContext());
        contentAdapter.setSource(from);
        recyclerView.setAdapter(contentAdapter);
        //loadmore
        com.github.nukc.LoadMoreWrapper.LoadMoreWrapper loader = com.github.nukc.LoadMoreWrapper.LoadMoreWrapper.with(contentAdapter);
        loader.setFooterView(R.layout.custom_footer);
        loader.setNoMoreView(R.layout.custom_no_more);
        loader.setLoadFailedView(R.layout.custom_no_more);
        loader.setShowNoMoreEnabled(true);
        loader.setHasStableIds(true);
        loader.setListener(new com.github.nukc.LoadMoreWrapper.LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.github.nukc.LoadMoreWrapper.LoadMoreAdapter.Enabled loader) {
                com.socks.library.KLog.d("load more");
                viewModel.loadMore();
            }
        });
        loader.into(recyclerView);

        viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
            @Override
            public void onChanged(List<ContentBean> contents) {
                // The adapter gets each new list in full. The loading layout is hidden only once
                // hasContents() is true, so an empty list keeps it visible until the refresh
                // result decides.
                contentAdapter.setItems(contents);
                if (viewModel.hasContents()) {
                    loadingLayout.setLoading(false);
                }
            }
        });
        viewModel.getRefreshResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // Existing contents hide the loading layout even when a refresh fails. Otherwise
                // the result is cast to Result.Error, so every non-success result must be an
                // Error: a ResException shows a string resource from getErrResString, and any
                // other error shows the exception's message.
                if (result.isSuccess() || viewModel.hasContents()) {
                    loadingLayout.setLoading(false);
                } else {
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        loadingLayout.showMessageResource(result.getErrResString());
                    } else {
                        loadingLayout.showMessage(error.getError().getMessage());
                    }

                }
            }
        });
        viewModel.getLoadMoreResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> integerResult) {
                // Any result posted here, whatever it holds, puts the footer in the failed state;
                // only a null value clears it.
                if (integerResult != null) {
                    loader.setLoadFailed(true);
                } else {
                    loader.setLoadFailed(false);
                }
            }
        });

        View statusBar = view.findViewById(R.id.status_bar);
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar_layout);
        // fade the status bar background in as the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when fully expanded down to -totalRange when
                // collapsed, so alpha goes from 0 to 1. For example, an offset of -150 with a
                // range of 300 gives 0.5.
                float totalRange = appBarLayout.getTotalScrollRange();
                com.socks.library.KLog.d("addOnOffsetChangedListener: " + verticalOffset + "range: " + totalRange);
                // A range of 0 is skipped because 0 divided by 0 as floats gives NaN, which would
                // end up as the alpha.
                if (totalRange > 0) {
                    statusBar.setAlpha(ValueUtils.clampFloat( -verticalOffset / totalRange ));
                }
            }
        });


        UserSession.getInstance().getUserProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile user) {
                // A profile change can change what each row shows, so every row is rebound and the
                // footer's failed state is cleared.
                contentAdapter.notifyDataSetChanged();
                loader.setLoadFailed(false);
            }
        });

        PlayTraceManager.getInstance().getDelayedTrace().observe(getViewLifecycleOwner(), new Observer<PlayTrace>() {
            @Override
            public void onChanged(PlayTrace playTrace) {
                // The trace does not name one row, so the whole adapter is redrawn.
                contentAdapter.notifyDataSetChanged();
            }
        });

        // One observer serves both the active and the fresh card; null values are ignored, and the
        // card receives the source tag and adapter and updates its own row.
        Observer<CardBean> cardObserver = bean -> {
            if (bean == null) return;
            bean.notifyItemChanged(from, contentAdapter);
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardObserver);

    }


    /**
     * The VIP check comes before any type check, so a non-VIP user reaches the VIP center for
     * every item. After that, text, pre-course, course and quick-easy items each return early.
     * Forecasts show a release hint and albums navigate. Items are played directly only when
     * childImp is set, the item blocks play, or canPlayOther refuses it; all others go to
     * CardManager.
     */
    @Override
    public void onContentClick(ContentBean bean, boolean childImp, String from) {
        com.socks.library.KLog.i("click at content" + bean.isAlbum());
        if (!UserSession.getInstance().isVip()) {
            VipCenterActivity.startWithId(getContext(), true, bean.getId());
            return;
        }
        if (bean.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }
        if (bean.isPreCourse()) {
            MasterClassActivity.start(getContext(), bean.courseResp);
            return;
        }
        if (bean.isCourse()) {
            CourseActivity.start(getContext(), bean.courseResp);
            return;
        }
        if (bean.isQuickEasy()) {
            QuickEasyFragment.navigateToVipOnly(this, bean, from);
            return;
        }
        if (bean.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(bean.getId()), Toast.LENGTH_SHORT).show();
        } else if (bean.isAlbum()) {
            AlbumFragment.navigateToVipOnly(this, bean);
        } else if (childImp || bean.blockPlay() || !MusicServiceUtils2.canPlayOther(bean.getId())) {
            Runnable fn = () -> {
                playContent(bean, from);
            };
            if (bean.blockPlay()) {
                PlayerPanel playerView = (PlayerPanel) getActivity();
                playerView.requireLogin(getViewLifecycleOwner(), fn, () -> {
                    openVipPage(bean);
                });
            } else {
                fn.run();
            }
        } else {
            // For example, a VIP user tapping a plain voice item with childImp false, no play
            // block and canPlayOther true only updates the card for that id, and nothing is played
            // here.
            CardManager.getInstance().updateCard(bean.getId(), from);
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voice, String from) {
        // Queues the voice in the music service; the from tag is not used.
        MusicServiceUtils2.enqueueContent(getContext(), voice);
    }

    @Override
    public void onVipAdClick(VipAdBean bean, boolean fromVoice, String from) {
        // This and the callbacks below pass their arguments unchanged to ContentActions, with this
        // fragment as the host.
        ContentActions.openVipAd(this, bean, fromVoice, from);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voice) {
        ContentActions.openVoiceView(this, view, voice);
    }

    @Override
    public void onAdClick(AdBean adBean, boolean fromVoice, String from) {
        ContentActions.openAd(this, adBean, fromVoice, from);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onVoiceSelected(VoiceContent voice, boolean childImp, String prefix) {
        ContentActions.openVoiceOptions(this, voice, childImp, prefix);
    }

    @Override
    public void onMenuClick(TopMenu topMenu, String from) {
        // Menu taps use the same shared handler as the other list screens.
        ContentActions.openMenu(this, topMenu, from);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voice, boolean fromVoice, String prefix) {
        // The position and prefix are forwarded as given, with no range check here.
        ContentActions.openVoiceAtWithOptions(this, position, voice, fromVoice, prefix);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAd, boolean fromVoice, String from) {
        ContentActions.showVipAd(this, vipAd, fromVoice, from);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVoiceAtIndex(int pos, VoiceContent voice) {
        // Forwards the tapped index and voice to ContentActions without checking them.
        ContentActions.openVoiceAt(this, pos, voice);
    }
}
