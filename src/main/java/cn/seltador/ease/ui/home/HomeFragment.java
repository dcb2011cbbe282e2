/*
 * Builds and drives the home screen: it inflates the layout, ties view models and app-wide
 * singletons to views through LiveData observers, and sends clicks on feed items to activities,
 * fragments or playback. HomeViewModel's node list feeds a SectionAdapter wrapped by
 * LoadMoreWrapper. When that adapter binds its header it calls onViewBound, which runs
 * bindHomeViews to build one adapter per header section and observe that section's data. Call
 * order matters: onAttach links the host AudioControl, onCreateView builds views and observers,
 * and onViewCreated registers a foreground receiver that onDestroyView unregisters. onPause saves
 * the header alpha into homeViewModel, and onResume refreshes the greeting and re-pins the list
 * top.
 */
package cn.seltador.ease.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.storage.dao.PlayTrace;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.storage.dao.Setting;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.aha.AhaActivity;
import cn.seltador.ease.ui.alarm.AlarmReceiver;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.article.ArticleListActivity;
import cn.seltador.ease.ui.consult.ConsultToastFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.flow.FlowActivity;
import cn.seltador.ease.ui.history.HistoryFragment;
import cn.seltador.ease.ui.item.ItemFragment;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.me.ShareLinkSheetFragment;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.redemption.GiftCodeActivity;
import cn.seltador.ease.ui.report.ReportActivity;
import cn.seltador.ease.ui.search.SearchActivity;
import cn.seltador.ease.ui.section.SectionFragment;
import cn.seltador.ease.ui.topmenu.TopMenuActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.wallpaper.WallPaperPickActivity;
import cn.seltador.ease.widget.CoverTopLinearGradientView;
import cn.seltador.ease.widget.MyLoadingLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.appbar.AppBarLayout;

import app.core.MainViewModel;
import app.player.PlayerPanel;
import app.recycler.ToastUtils;
import app.state.ActiveRecordManager;
import app.state.AmbianceSettingsStore;
import app.state.CardManager;
import app.state.DashboardStore;
import app.state.FlowManager;
import app.state.PlantStore;
import app.state.PlayTraceManager;
import app.state.RestrictManager;
import app.state.ReviewManager;
import app.state.SessionStoreOwner;
import app.state.TreeRepository;
import app.state.UnlockManager;
import app.state.UpcomingContent;
import app.state.UserSession;
import app.state.ViewStoreOwner;
import ambiance.ui.AmbianceViewModel;
import ambiance.ui.AudioControl;
import app.ui.content.AdAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentCardAdapter;
import app.ui.content.ContentClickListener;
import app.ui.content.ContentListAdapter;
import app.ui.content.FeedListener;
import app.ui.content.MasterListAdapter;
import app.ui.content.NodeAdapter;
import app.ui.content.TopMenuAdapter;
import app.gift.GiftCodeViewModel;
import app.holder.HomeViewModel;
import app.section.adapter.SectionAdapter;
import app.vip2.VipViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;

import java.util.Optional;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;
import com.socks.library.KLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click and bind listener for every feed adapter it creates. It also acts as an
 * AudioControl, so volume and stop calls from the player fade the home views before being passed
 * on to the host.
 */
public class HomeFragment
        extends BaseFragment
        implements
        ContentClickListener,
        SectionFragment.SectionNodeListener,
        SectionAdapter.ViewBindListener,
        AudioControl {

    /**
     * Set from placeholderView in onCreateView; setVolume switches its elevation between 0 and
     * 100.
     */
    public View titleBar;
    public AppBarLayout appBarLayout;
    public TextView greetingText;
    public View headerView;
    public CoverTopLinearGradientView coverView;
    /**
     * Kept across view recreation: onCreateView builds a SectionAdapter only while this is null,
     * so a new view reuses the old adapter and its items. It is cast to RecyclerView.Adapter
     * wherever it is attached or notified.
     */
    public FeedListener feedAdapter;
    public RecyclerView recyclerView;
    /**
     * Assigned in onCreateView before the wrapper is attached, because the load-more callback
     * reads this field rather than a local.
     */
    public LoadMoreWrapper loadMoreHelper;
    public View hintView;
    /**
     * Pixel height of the collapsed header, computed in onCreateView; scrollRunnable subtracts it
     * from the app bar's scroll range to decide how far to scroll.
     */
    public int toolbarHeight = 0;
    public MainViewModel mainViewModel;
    public AmbianceViewModel ambianceViewModel;
    public GiftCodeViewModel giftViewModel;
    public VipViewModel vipViewModel;
    public HomeViewModel homeViewModel;
    /**
     * Host activity as AudioControl, or null; set in onAttach, cleared in onDetach.
     */
    public AudioControl audioControl;
    /**
     * Created once per fragment in onViewCreated and kept for later views; registered there and
     * unregistered in onDestroyView.
     */
    public BroadcastReceiver foregroundReceiver;

    @Override
    public void setVolume(float volume) {
        KLog.v("Video onAnimationUpdate: " + volume);
        // Below full volume the title bar loses its shadow (only written when not already 0); at
        // exactly 1 it gets elevation 100. Values above 1 change neither.
        if (volume < 1f && titleBar.getElevation() != 0) {
            titleBar.setElevation(0);
        } else if (volume == 1) {
            titleBar.setElevation(100f);
        }
        float alpha = 1 - volume;
        headerView.setAlpha(alpha);
        coverView.setAlphaAnchor(alpha);
        appBarLayout.setAlpha(alpha);
        recyclerView.setAlpha(alpha);
        // Forwarded after the local views are updated. audioControl is null when the host does not
        // implement AudioControl, and after onDetach().
        if (audioControl != null) {
            audioControl.setVolume(volume);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host object from getActivity() that implements AudioControl receives forwarded
        // calls. The reference is dropped again in onDetach().
        if (getActivity() instanceof AudioControl) {
            audioControl = (AudioControl) getActivity();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        KLog.debug("onCreateView home");
        // Main and VIP models are scoped to the host activity, so they are shared with other
        // fragments of that activity.
        mainViewModel = new ViewModelProvider(getActivity())
                .get(MainViewModel.class);
        // With the shared-home flag on, the view model comes from the ViewStoreOwner singleton
        // rather than from getActivity(), so it is not tied to that owner. The ambiance and gift models
        // always come from SessionStoreOwner.
        homeViewModel = new ViewModelProvider(
                RestrictManager.getInstance().useGlobalViewModelStore() ? ViewStoreOwner.getInstance() : getActivity()
        ).get(HomeViewModel.class);
        ambianceViewModel = new ViewModelProvider(SessionStoreOwner.getInstance())
                .get(AmbianceViewModel.class);
        giftViewModel = new ViewModelProvider(SessionStoreOwner.getInstance())
                .get(GiftCodeViewModel.class);
        vipViewModel = new ViewModelProvider(getActivity()).get(VipViewModel.class);


        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        View root = inflater.inflate(
                R.layout.fragment_home,
                container,
                false
        );
        recyclerView = root.findViewById(R.id.recyclerView);
        coverView = root.findViewById(R.id.coverGradientView);
        appBarLayout = root.findViewById(R.id.appBarLayout);
        hintView = root.findViewById(R.id.hintView);

        // Initialize views
        CoverTopLinearGradientView topView = root.findViewById(R.id.topView);
        View searchView = root.findViewById(R.id.searchView);
        View giftButton = root.findViewById(R.id.giftButton);
        View plantButton = root.findViewById(R.id.plantButton);
        View historyButton = root.findViewById(R.id.recordView);
        View favorButton = root.findViewById(R.id.favorView);
        View flowContainer = root.findViewById(R.id.flowContainerView);
        View flowView = root.findViewById(R.id.flowView);
        ImageView flowImage = root.findViewById(R.id.flowImageView);
        LottieAnimationView flowAnim = root.findViewById(R.id.flowAnimationView);
        TextView flowTitle = root.findViewById(R.id.flowTitleView);
        TextView flowExtra = root.findViewById(R.id.flowExtraView);
        TextView flowProgressLabel = root.findViewById(R.id.progressLabelView);
        ProgressBar flowProgress = root.findViewById(R.id.progressBarView);
        ImageButton wallPaperButton = root.findViewById(R.id.wallPaperButton);

        ImageView dashboardView = root.findViewById(R.id.dashboardImageView);
        View statusBarView = root.findViewById(R.id.statusBarView);
        View rePortPanel = root.findViewById(R.id.rePortPanel);

        //share gift
        View shareGiftLayout = root.findViewById(R.id.shareGiftLayout);
        View btnCloseShare = root.findViewById(R.id.btnCloseShare);
        ImageView shareGiftImg = root.findViewById(R.id.shareGiftImg);
        shareGiftLayout.setOnClickListener(v -> onInviteClick(v));
        btnCloseShare.setOnClickListener(v -> onShareCloseClick(v));
        // Shows the share-gift banner only for a non-empty image URL; null or empty makes it
        // INVISIBLE, which keeps its layout space. onShareCloseClick posts null here to hide it.
        homeViewModel.getGiftActivityImg().observe(getViewLifecycleOwner(), url -> {
            if (url == null || TextUtils.isEmpty(url)) {
                shareGiftLayout.setVisibility(View.INVISIBLE);
            } else {
                shareGiftLayout.setVisibility(View.VISIBLE);
                Glide.with(shareGiftLayout)
                        .load(url)

                        .into(shareGiftImg);
            }
        });
        DensityUtils.fitStatusBar(statusBarView);

        // Placeholder header views (used for cover alpha/hello offsets)
        titleBar = root.findViewById(R.id.placeholderView);
        headerView = root.findViewById(R.id.headerView);
        greetingText = root.findViewById(R.id.textView);
        greetingText.setText(HomeViewModel.getGreetingForNow(getContext()));
        // Header height = status bar + two 14dp paddings + one 17sp text line. If the status bar
        // is 72 px, dpToPx(14) gives 42 and spToPx(17) gives 51, the result is 72 + 84 + 51 = 207.
        toolbarHeight = DensityUtils.getStatusBarHeight(getContext()) + DensityUtils.dpToPx(getContext(), 14f) * 2 + DensityUtils.spToPx(getContext(), 17f);

        Context ctx = root.getContext();
        MyLoadingLayout loadingView = root.findViewById(R.id.loadingView);
        loadingView.setOnReloadListener(
                new MyLoadingLayout.ReloadListener() {
                    @Override
                    public void onReload(View v) {
                        // Retry first loads the menu tree if it is still missing, since the home
                        // feed is only refreshed once the tree exists.
                        if (!TreeRepository.getInstance().hasTree()) {
                            TreeRepository.getInstance().loadTree(true);
                        } else {
                            homeViewModel.refreshHome(true);

                        }
                    }
                }
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        // The adapter starts with whatever node list the view model already holds, which may be
        // null before the first load.
        if (feedAdapter == null) {
            feedAdapter = new SectionAdapter(
                    homeViewModel.getNodes().getValue() != null ? homeViewModel.getNodes().getValue() : null,
                    this,
                    this
            );
        }
        recyclerView.setAdapter((RecyclerView.Adapter) feedAdapter);

        //observe
        homeViewModel.getNodes().observe(
                getViewLifecycleOwner(),
                new Observer<List<NodeBean>>() {
                    @Override
                    public void onChanged(List<NodeBean> contentList) {
                        feedAdapter.setItems(contentList);
                        if (contentList != null && !contentList.isEmpty()) {
                            loadingView.setLoading(false);
                            recyclerView.setVisibility(View.VISIBLE);
                            greetingText.setVisibility(View.VISIBLE);
                            scheduleAutoScroll();
                        }
                    }
                }
        );
        homeViewModel.
                getVipBanner()
                .observe(
                        getViewLifecycleOwner(), new Observer<VipAdBean>() {
                            @Override
                            public void onChanged(VipAdBean bean) {
                                feedAdapter.onVipAd(bean);
                            }
                        }
                );

        // Shared by the home load result and the tree result, so either source can end the loading
        // screen or show an error.
        Observer<Result<Integer>> menuObserver = new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // Identity check against the tree's current value: a success that is the tree
                // result itself is ignored, so a tree success alone never reveals the feed; only
                // home load results do.
                if (result.isSuccess() && result == TreeRepository.getInstance().getResultLive().getValue()) {//skip repeat observe
                    KLog.i("ignore menu tree success");
                    return;
                }
                // An error replaces the screen only while no nodes have been loaded. Once nodes
                // exist, a later failure falls through to the success path and the current feed
                // stays visible. Non-success results are cast to Result.Error here.
                if (!result.isSuccess()
                        && homeViewModel.getNodes().getValue() == null) {
                    //show loading failed
                    if (((Result.Error) result).getError() instanceof Result.ResException) {
                        // Errors of type ResException carry a string resource id; any other error
                        // shows the exception's own message.
                        loadingView.showMessageResource(result.getErrResString());
                    } else {
                        loadingView.showMessage(((Result.Error) result).getError().getMessage());
                    }
                    recyclerView.setVisibility(View.INVISIBLE);
                    greetingText.setVisibility(View.INVISIBLE);
                } else {
                    // Reached on a home load success or on a failure after nodes exist; both
                    // reveal the list and may schedule the one-time scroll.
                    scheduleAutoScroll();
                    loadingView.setLoading(false);
                    recyclerView.setVisibility(View.VISIBLE);
                    greetingText.setVisibility(View.VISIBLE);
                }
            }

        };
        homeViewModel
                .getLoadResult()
                .observe(
                        getViewLifecycleOwner(),
                        menuObserver
                );
        TreeRepository.getInstance()
                .getResultLive()
                .observe(
                        getViewLifecycleOwner(),
                        menuObserver
                );
        // Repaints the top cover whenever ambiance settings change; a null setting or an unknown
        // ambiance id leaves the current background.
        AmbianceSettingsStore.getInstance()
                .getSettingLiveData()
                .observe(
                        getViewLifecycleOwner(),
                        new Observer<Setting>() {
                            @Override
                            public void onChanged(Setting setting) {
                                if (setting != null) {
                                    KLog.debug("setting index: " + setting.homeCoverIndex);
                                    // The stored ambiance id is narrowed to int for the lookup.
                                    Ambiance ambiance = ambianceViewModel.findById((int) setting.getAmbianceId());
                                    if (ambiance != null) {
                                        // The ambiance's top colors become a top-to-bottom
                                        // gradient behind the header.
                                        coverView.setBackground(
                                                new GradientDrawable(
                                                        GradientDrawable.Orientation.TOP_BOTTOM,
                                                        ambiance.getTopColors()

                                                )
                                        );
                                    }

                                }
                            }
                        }
                );

        //click listener
        wallPaperButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the click remotely and as an analytics event before opening the
                        // wallpaper picker.
                        SendLogWorker.sendLog("wallPaperButtonStatus", "action=click") ;
                        AnalyticsHelper.onEvent(getContext(),"wallpaper_in");

                        WallPaperPickActivity.start(getContext());
                    }
                }
        );

        root.post(
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }
        );


        // Wraps the feed adapter so a footer row follows the items; both the no-more and
        // load-failed states show list_complete, and stable ids are enabled on the wrapper.
        LoadMoreWrapper helper = LoadMoreWrapper.with(
                (RecyclerView.Adapter) feedAdapter
        );
        helper.setFooterView(R.layout.item_loading);
        helper.setNoMoreView(R.layout.list_complete);
        helper.setLoadFailedView(R.layout.list_complete);
        helper.setShowNoMoreEnabled(true);
        helper.setHasStableIds(true);

        // The home feed has no paging: each load-more request is answered at once by marking the
        // load failed, which shows the list_complete footer.
        helper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.Enabled helper) {
                KLog.d("load more");
                loadMoreHelper.setLoadFailed(true);
            }
        });
        // The load-more callback above reads this field, not the local helper. The field must
        // therefore be set before helper.into(recyclerView) below, or an earlier callback would hit
        // null.
        loadMoreHelper = helper;
        helper.into(recyclerView);

        // Bind home view models
        UnlockManager.getInstance().getUnlocks().observe(
                getViewLifecycleOwner(),
                (LongSparseArray array) -> onUnlocksChanged(array)
        );
        // A new play trace both redraws the feed, so played state is current, and asks the view
        // model to reload the recent lists.
        PlayTraceManager.getInstance().getDelayedTrace()
                .observe(getViewLifecycleOwner(), trace -> onPlayTraceChanged(trace));
        // While ambiance plays, setHintVisible(false) makes hintView visible; when it stops, the
        // hint is hidden.
        ambianceViewModel.getPlaying().observe(
                getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean playing) {
                        setHintVisible(!playing);
                    }
                }
        );

        // One observer serves both the active and the fresh card, and each non-null change redraws
        // the whole feed.
        Observer<CardBean> cardObserver = card -> onCardChanged(
                card
        );
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardObserver);
        // The search box and the flow container share one listener, so a tap on the flow
        // container's area outside flowView opens search too.
        View.OnClickListener searchListener = v -> onSearchClick(v);
        searchView.setOnClickListener(searchListener);
        flowContainer.setOnClickListener(searchListener);

        flowView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the flow joins it first when a flow exists and is not yet
                        // joined, then always opens FlowActivity.
                        Flow flow = FlowManager.getInstance().getCurrentFlow().getValue();
                        if (flow != null && !flow.joined) {
                            FlowManager.getInstance().join();
                        }
                        FlowActivity.start(getContext());
                    }
                }
        );
        giftButton.setOnClickListener(v -> onGiftClick(v));
        // The gift button shows only when the gift list is non-empty: a null list or an empty one
        // maps to true and hides it with GONE.
        giftViewModel.getGifts().observe(
                getViewLifecycleOwner(),
                list -> {
                    boolean hasGift = Optional.ofNullable(list)
                            .map(List::isEmpty)
                            .orElse(true);
                    giftButton.setVisibility(hasGift ? View.GONE : View.VISIBLE);
                });
        // The plant button is wired only when the restriction flag allows it, and it is shown once
        // a non-null plant arrives; a later null does not hide it again.
        if (RestrictManager.getInstance().isPlantButton()) {
            plantButton.setOnClickListener(v -> onPlantClick(v));
            PlantStore.getInstance().getPlantLive().observe(
                    getViewLifecycleOwner(),
                    plant -> {
                        if (plant != null) {
                            plantButton.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }

        // History and favorites buttons are hidden by default in the layout logic here and made
        // visible only when their flags are on.
        if (RestrictManager.getInstance().isHistoryButton()) {
            historyButton.setOnClickListener(v -> onHistoryClick(v));
            historyButton.setVisibility(View.VISIBLE);
        }
        if (RestrictManager.getInstance().isFavorButton()) {
            favorButton.setOnClickListener(v -> onFavorClick(v));
            favorButton.setVisibility(View.VISIBLE);
        }
        // Each flow change reschedules the remote alarms before the views are updated, whether or
        // not a flow is present.
        FlowManager.getInstance().getCurrentFlow().observe(
                getViewLifecycleOwner(), new Observer<Flow>() {
                    @Override
                    public void onChanged(Flow flow) {
                        AlarmReceiver.scheduleRemoteAlarms(getContext());
                        // A flow with content replaces the search box with the flow views; a null
                        // flow or one without content restores the search box.
                        if (flow != null && flow.flowContent != null) {
                            //show
                            FlowManager.getInstance().resetCycleIfNeeded();
                            flowContainer.setVisibility(View.VISIBLE);
                            flowView.setVisibility(View.VISIBLE);
                            searchView.setVisibility(View.GONE);

                            flowTitle.setText(flow.flowContent.title);
                            flowExtra.setVisibility(flow.joined ? View.GONE : View.VISIBLE);
                            flowProgressLabel.setVisibility(flow.joined ? View.VISIBLE : View.GONE);
                            flowProgress.setVisibility(flow.joined ? View.VISIBLE : View.GONE);
                            // Joined flows show the progress label and bar and hide the extra text
                            // and the animation; unjoined flows show the reverse. Type 2 selects
                            // the arc images and the wo animation, any other type the flow images
                            // and wei.
                            if (flow.joined) {
                                flowImage.setImageResource(flow.getType() == 2 ? R.mipmap.ic_flow_arc : R.mipmap.ic_flow);
                            } else {
                                flowImage.setImageResource(flow.getType() == 2 ? R.mipmap.bt_arc_bg : R.mipmap.bt_flow_bg);
                            }
                            flowAnim.setVisibility(flow.joined ? View.GONE : View.VISIBLE);
                            flowAnim.setAnimation(flow.getType() == 2 ? R.raw.wo : R.raw.wei);
                            flowAnim.resumeAnimation();
                        } else {
                            flowContainer.setVisibility(View.GONE);
                            flowView.setVisibility(View.GONE);
                            searchView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        FlowManager.getInstance().getProgress().observe(
                getViewLifecycleOwner(), new Observer<Flow.Progress>() {
                    @Override
                    public void onChanged(Flow.Progress progress) {
                        // Null progress is skipped; otherwise the bar's maximum and current day
                        // come straight from the progress object.
                        if (progress == null) {
                            return;
                        }
                        flowProgressLabel.setText(progress.getProgressLabel());
                        flowProgress.setMax(progress.getMaxProgress());
                        flowProgress.setProgress(progress.getProgressDay());


                    }
                }
        );
        // One-shot request: the flag is reset to false before acting, so LiveData re-delivering
        // the stored true to a new view does not scroll again. Acting means expanding the app bar
        // and jumping the list to the top.
        homeViewModel.getLoading().observe(
                getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean loading) {
                        if (loading != null && loading) {
                            homeViewModel.setLoading(false);
                            appBarLayout.setExpanded(true, true);
                            recyclerView.scrollToPosition(0);
                        }
                    }
                }
        );
        // Each switch to the home tab (true) reloads the for-you list without forcing and
        // refetches the share-gift image; false and null do nothing.
        mainViewModel.getHomeTab().observe(
                getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean homeTab) {
                        Optional.ofNullable(homeTab).ifPresent(isHomeTab -> {
                            if (isHomeTab) {
                                homeViewModel.loadForYouList(false);
                                homeViewModel.fetchGiftActivityImg();
                            }

                        });
                    }

                }
        );
        // Any change in VIP details may reload the VIP banners; see onVipDetailChanged.
        vipViewModel.getDetail().observe(
                getViewLifecycleOwner(), detail -> onVipDetailChanged(detail)
        );
        // hasPay is captured once when the view is created. The observer reloads banners and
        // contents only when the state turns from not-paid to paid, and then removes itself; if
        // hasPay was already true it never reloads.
        if (RestrictManager.getInstance().isRichAfterRestrict()) {
            boolean hasPay = RestrictManager.getInstance().isRichAfterRestrictOrPay();
            RestrictManager.getInstance().getRestrictLive().observe(
                    getViewLifecycleOwner(), new Observer<Restrict>() {
                        @Override
                        public void onChanged(Restrict restrict) {
                            // reload once, when the restriction has just been lifted
                            if (!hasPay && RestrictManager.getInstance().isRichAfterRestrictOrPay()) {
                                homeViewModel.loadBannersAndContents();
                                RestrictManager.getInstance().getRestrictLive().removeObserver(this);
                            }
                        }
                    }
            );
        }
        // The dashboard is refreshed without forcing, and the report panel shows only for a
        // logged-in profile with a non-empty dashboard.
        if (RestrictManager.getInstance().isHomeDashBoard()) {
            DashboardStore.getInstance().refreshDashboard(false);
            DashboardStore.getInstance()
                    .getDashboard().observe(
                            getViewLifecycleOwner(), dr -> {
                                rePortPanel.setVisibility(
                                        UserSession.getInstance().hasProfile() && dr != null && !dr.isEmpty() ? View.VISIBLE : View.GONE
                                );
                            }
                    );
            //dashboard
            rePortPanel.setOnClickListener(v -> onReportClick(v));
        }


        return root;

    }

    /**
     * Reports need a profile: without one the user is sent to login instead.
     */
    private void onReportClick(View vision) {
        if (!UserSession.getInstance().hasProfile()) {
            LoginActivity.startMain(getContext());
            return;
        }
        ReportActivity.start(getContext(), false);
    }


    /**
     * Any unlock change redraws the entire feed rather than single items.
     */
    private void onUnlocksChanged(LongSparseArray array) {
        ((RecyclerView.Adapter) feedAdapter).notifyDataSetChanged();
    }

    private void onPlayTraceChanged(PlayTrace playTrace) {
        ((RecyclerView.Adapter) feedAdapter).notifyDataSetChanged();
        homeViewModel.loadRecentLists();
    }

    /**
     * Null cards are ignored; any other card change redraws the feed.
     */
    private void onCardChanged(CardBean newCard) {
        if (newCard == null) {
            return;
        }
        ((RecyclerView.Adapter) feedAdapter).notifyDataSetChanged();
    }

    private void onSearchClick(View v) {
        SearchActivity.start(getContext());
    }

    /**
     * The gift code screen is started through BaseActivity.launchNewTask after a remote click log.
     */
    private void onGiftClick(View v) {
        SendLogWorker.sendLog("giftButtonStatus", "action=click") ;
        BaseActivity.launchNewTask(getContext(), GiftCodeActivity.class);
    }

    private void onPlantClick(View v) {
        SendLogWorker.sendLog("plantButtonStatus", "action=click") ;

        AhaActivity.startStory(getContext(), true);
    }

    private void onHistoryClick(View v) {
        SendLogWorker.sendLog("historyStatus", "action=click, from=home") ;
        // Login is required only when history is not playable without an account and no profile
        // exists. History disabled or no Android id, plus no profile, goes to login; a profile or
        // an enabled history with an Android id goes straight to history.
        boolean canPlay = RestrictManager.getInstance().isHistoryEnabled()
                    && DeviceInfo.hasAndroidId(v.getContext());
        if (!canPlay && !UserSession.getInstance().hasProfile()) {
            LoginActivity.startMain(getContext());
            return;
        }
        HistoryFragment.navigateToHistoryFromHome(this);
    }

    private void onFavorClick(View v) {
        SendLogWorker.sendLog("favorStatus", "action=in, from=home") ;
        AnalyticsHelper.onEvent(getContext(),"like_in");

        // Checks run in order: non-VIP users go to the VIP page with source favor_list; VIPs who
        // have not paid, while spend features are usable, go there with favor_list_limit; then a
        // missing profile leads to login; only then do favorites open.
        if (!UserSession.getInstance().isVip()) {
            KLog.w("not vip");
            VipCenterActivity.startFrom(getContext(), true, "favor_list");
            return;
        }
        if (UserSession.getInstance().isVipNotPay()
                && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(getContext(), true, "favor_list_limit");
            return;
        }
        if (!UserSession.getInstance().hasProfile()) {
            LoginActivity.startMain(getContext());
            return;
        }
        FavorFragment.openFavorites(this);
    }

    private void onVipDetailChanged(VipDetail newDetail) {
        // VIP banners are reloaded only while a discount is active.
        if (RestrictManager.getInstance().hasDiscount()) {
            homeViewModel.loadVipBanners();
        }
    }

    @Override
    public void onPause() {
        // Saves the header alpha into the view model before super.onPause(). keepTopAfterLayout
        // reads it back, but only for its log line.
        homeViewModel.scrollOffset = headerView.getAlpha();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The greeting is rebuilt on every resume so it matches the current time, and the list top
        // is re-checked after layout.
        super.onResume();
        //refresh hello
        refreshGreeting();
        keepTopAfterLayout();
    }

    /**
     * The flag is applied inverted: true makes hintView GONE and false makes it VISIBLE.
     */
    public void setHintVisible(boolean visible) {
        hintView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Passes the stop to the host first, then shows the hint if ambiance is still playing.
     */
    @Override
    public void stop() {
        KLog.v("onClickStart");
        if (audioControl != null) {
            audioControl.stop();
        }

        if (ambianceViewModel.isPlaying()) {
            setHintVisible(false);
        }
    }

    @Override
    public void onVipAdShow(VipAdBean bean, boolean isNew, String key) {
        VipCenterActivity.startFrom(getContext(), true, "adv_home");
    }

    @Override
    public void onVipAdClick(VipAdBean bean, boolean isNew, String key) {
        // Clicking the VIP ad records an analytics event and shows the consult toast dialog.
        AnalyticsHelper.onEvent(getContext(),"foryou_weixin1");
        ConsultToastFragment.showToast(getParentFragmentManager());

    }

    public void onActivityAdClick(ActivityAdBean bean, boolean isNew, String key) {
        // Link ads open their target URL in ManualActivity and record a questionnaire click.
        if (bean.isLink()) {
            ManualActivity.start(getContext(), bean.targetUrl, null);
            homeViewModel.trackQuestionnaireClick(getContext());
        } else {
            bean.isApp();
        }

    }

    @Override
    public void onAdClick(AdBean bean, boolean isNew, String key) {
        // Link ads open their questionnaire URL; others are converted to a content bean and
        // treated as a content click, and a null conversion does nothing.
        if (bean.isLink()) {
            ManualActivity.start(getContext(), bean.questionnaireUrl, null);
            homeViewModel.trackQuestionnaireClick(getContext());
        } else {
            ContentBean ctBean = bean.toContentBean();
            if (ctBean != null) {
                onContentClick(ctBean, isNew, key);
            }
        }
    }

    @Override
    public void onVoiceClick(VoiceContent content, String source) {
        ActionSheetFragment.show(getParentFragmentManager(), content);
    }

    @Override
    public void onContentClick(ContentBean bean, boolean isNew, String key) {
        // Branches are tested in order and the first match wins: text items show the consult
        // toast, pre-courses open the master class, courses open the course page, quick-easy items
        // navigate to their fragment. Everything else is logged and handled below.
        if(bean.isTxt()){
            AnalyticsHelper.onEvent(getContext(),"foryou_weixin2");
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }
        if (bean.isPreCourse()) {
            MasterClassActivity.start(getContext(), bean.courseResp);
            return;
        } else if (bean.isCourse()
        ) {
            CourseActivity.start(getContext(), bean.courseResp);
            return;
        } else if (bean.isQuickEasy()) {
            QuickEasyFragment.navigateToHome(this, bean);
            return;
        }
        // The click is reported as an album or song click with the content id as a parameter.
        KLog.i("click at content" + bean.isAlbum());
        Map<String, String> params = new HashMap<>();
        params.put("content_id",  bean.getId() + "");
        AnalyticsHelper.onEventWithParams(getContext(),
                bean.isAlbum() ? "for_album_click" : "for_song_click", params);


        if (bean.isForecast()) { //forecast播放提示
            // Forecast items are not playable yet; a toast shows their release hint and nothing
            // else happens.
            ToastUtils.makeToastWithText(
                    getContext(),
                    UpcomingContent.getInstance()
                            .getReleaseHint(bean.getId()),
                    0
            ).show();
            return;
        }
        if (bean.isAlbum()) {
            AlbumFragment.navigateToHome(this, bean);
            return;
        }
        // An old, unblocked item that the music service can switch to is only bound to the card
        // under this key; playback is not started here.
        if (!isNew && !bean.blockPlay() && MusicServiceUtils2.canPlayOther(bean.getId())) {
            //bind card
            CardManager.getInstance().updateCard(
                    bean.getId(),
                    key
            );
            return;
        }
        Runnable playAction = () -> playBeanContent(bean, key);
        // Blocked items go through requireLogin, with playback as one path and the VIP page as the
        // other. The host from getActivity() must implement PlayerPanel here.
        if (bean.blockPlay()) {
            ((PlayerPanel) getActivity())
                    .requireLogin(
                            getViewLifecycleOwner(),
                            playAction,
                            () -> openVipForBean(bean)
                    );
            return;
        }
        // New items, and items the service cannot switch to, play straight away.
        playAction.run();
    }

    @Override
    public void onVoiceDetailClick(VoiceContent content, String description) {
        MusicServiceUtils2.enqueueContent(getContext(), content);
    }

    @Override
    public void onVoiceSelected(VoiceContent content, boolean isNew, String key) {
        // Selection only logs the content id.
        KLog.i("click at content" + content.id);
    }

    @Override
    public void onVoiceAtPosition(
            int position,
            VoiceContent content,
            boolean isNew,
            String key
    ) {
        // Position-based voice opening is delegated to ContentActions with this fragment as
        // context.
        ContentActions.openVoiceAtPosition(
                this,
                position,
                content,
                isNew,
                key
        );
    }

    @Override
    public void onVoiceAtIndex(int position, VoiceContent content) {
        ContentActions.openVoiceAt(this, position, content);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent content) {
        ContentActions.openVoiceView(this, view, content);
    }

    @Override
    public void onArticleClick(ArticleContent content) {
        ContentActions.openArticle(this, content);
    }

    public final void refreshGreeting() {
        // Uses the same greeting source as onCreateView, so the text follows the time of day at
        // each call.
        KLog.debug("freshHello");
        greetingText.setText(HomeViewModel.getGreetingForNow(getContext()));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so each view registers the receiver once
        // and drops it when destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(foregroundReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, setVolume and stop no longer forward to the host.
        audioControl = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Moves the feed past the header once, after content first appears.
     */
    public void scheduleAutoScroll() {
        // Legacy mode skips when auto play is already set or a scroll was already scheduled, then
        // marks it scheduled. Later calls do nothing for this fragment instance.
        if (RestrictManager.getInstance().isLegacy()) {
            if (homeViewModel.isAutoPlay()) {
                return;
            }
            if (scrollScheduled) { //scroll once and only once
                return;
            }
            scrollScheduled = true;


            // Any pending run is removed before posting, so only one scrollRunnable is queued; it
            // runs 100 ms later, after the new items have been laid out.
            recyclerView.removeCallbacks(scrollRunnable
            );

            recyclerView.postDelayed(scrollRunnable
                    , 100);
        } else {
            // Outside legacy mode no scroll is posted; the call only sets auto play once in the
            // view model.
            if (homeViewModel.isAutoPlay()) {
                return;
            }
            homeViewModel.setAutoPlay(true);


        }


    }

    /**
     * Binds the header blocks of the home feed.
     */
    public final void bindHomeViews(View vision) {
        // Called from onViewBound with the feed's header view; null views are ignored.
        if (vision == null) {
            return;
        }

        View adBlock = vision.findViewById(R.id.adBlock);
        RecyclerView moduleList = vision.findViewById(R.id.moduleList);
        RecyclerView articleList = vision.findViewById(R.id.articleList);
        RecyclerView topMenuList = vision.findViewById(R.id.topMenuList);
        RecyclerView latestList = vision.findViewById(R.id.newestList);
        View activityAdBlock = vision.findViewById(R.id.activityAdBlock);
        View articleAdBlock = vision.findViewById(R.id.articleAdBlock);
        View sceneView = vision.findViewById(R.id.sceneView);
        TextView smartTip = vision.findViewById(R.id.smartTip);
        TextView smartAll = vision.findViewById(R.id.smartAll);
        RecyclerView smartList = vision.findViewById(R.id.smartList);
        View newestView = vision.findViewById(R.id.newestView);
        RecyclerView newestList = vision.findViewById(R.id.newList);
        RecyclerView masterList = vision.findViewById(R.id.masterList);
        TextView smartTitle = vision.findViewById(R.id.smartTitle);
        View masterView = vision.findViewById(R.id.masterView);
        // Both blocks use the same child id, so each lookup is made inside its own block.
        ImageView activityAdView = activityAdBlock.findViewById(R.id.coverView);
        ImageView articleAdView = articleAdBlock.findViewById(R.id.coverView);
        // The article entry block appears only when the article flag is on; its cover is a fixed
        // drawable that opens the article list.
        boolean versionPassed = RestrictManager.getInstance().isArticle();
        if (versionPassed) {
            articleAdBlock.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(R.drawable.ic_set_target)
                    .into(articleAdView);
            articleAdView.setOnClickListener(v -> onArticleEntryClick(v));
        }
        // The emitted value is not used: the tip text is re-read from ReviewManager on each change
        // and chooses between two fixed labels.
        ReviewManager.getInstance().getReviewLiveData().observe(getViewLifecycleOwner(),
                reviewValue -> smartTip.setText(ReviewManager.getInstance().getReviewValue() ? "为你推荐" : "热门榜"));
        if (RestrictManager.getInstance().isVersionCheckPassed()) {
            smartTitle.setText("你听过的声音");
        }

        // Each section adapter starts empty and gets a source tag, made from the platform tag plus
        // a section suffix, that identifies where clicks came from.
        AdAdapter bannerAdapter = new AdAdapter(
                new ArrayList<>(),
                this
        );
        bannerAdapter.setSource(DeviceInfo.platformTag(this, getContext()) + "home_banners");
        moduleList.setAdapter(bannerAdapter);
        // In a horizontal grid the span count counts rows, so nav nodes fill two rows and scroll
        // sideways.
        GridLayoutManager menuLayoutManager = new GridLayoutManager(
                getContext(), 2
        );
        menuLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        articleList.setLayoutManager(menuLayoutManager);
        NodeAdapter nodeAdapter = new NodeAdapter(
                homeViewModel.getNavNodes().getValue() != null ? homeViewModel.getNavNodes().getValue() : null,
                this
        );

        articleList.setAdapter(nodeAdapter);

        // items of view type 1 take the full span
        menuLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With view types [1, 0, 0], the first node fills both rows of its column
                        // and the next two share the following column.
                        return nodeAdapter.getItemViewType(position) == 1 ? 2 : 1;
                    }

                }
        );

        TopMenuAdapter topMenuAdapter = new TopMenuAdapter(
                new ArrayList<>(),
                this
        );
        topMenuAdapter.setFrom(DeviceInfo.platformTag(this, getContext()) + "home_top_menu");
        topMenuList.setAdapter(topMenuAdapter);

        ContentListAdapter latestAdapter = new ContentListAdapter(
                new ArrayList<>(), this
        );
        latestAdapter.setSource(DeviceInfo.platformTag(this, getContext()) + "home_newest");
        latestList.setAdapter(latestAdapter);

        ContentCardAdapter smartAdapter = new ContentCardAdapter(
                new ArrayList<>(), this
        );
        smartAdapter.setSource(DeviceInfo.platformTag(this, getContext()) + "home_recommends");
        smartList.setAdapter(smartAdapter);


        // The refresh link beside recommendations is shown only when the scene indicator is
        // hidden.
        if (RestrictManager.getInstance().isHideSceneIndicator()) {
            smartAll.setVisibility(View.VISIBLE);
            smartAll.setOnClickListener(v -> onRefreshClick(v));
        }

        ContentCardAdapter newestAdapter = new ContentCardAdapter(
                new ArrayList<>(), this
        );
        newestAdapter.setSource(DeviceInfo.platformTag(this, getContext()) + "home_recent");
        newestList.setAdapter(newestAdapter);

        MasterListAdapter masterAdapter = new MasterListAdapter(
                new ArrayList<>()
        );
        masterAdapter.setSource(DeviceInfo.platformTag(this, getContext()) + "home_reader_list");

        masterList.setAdapter(masterAdapter);


        // Bind home support view models
        homeViewModel.getBannerAd().observe(
                getViewLifecycleOwner(),
                new Observer<AdBean>() {
                    @Override
                    public void onChanged(AdBean bannerAd) {
                        // A null banner ad hides the whole ad block; otherwise the block is
                        // rebound in full.
                        bindAdItem(
                                adBlock,
                                bannerAd
                        );
                    }
                }
        );
        homeViewModel.getBanners().observe(
                getViewLifecycleOwner(),
                contents -> {
                    bannerAdapter.setAds(contents);
                    // Each section below is hidden whenever its adapter's getItemCount() is 0 after new data
                    // arrives.
                    moduleList.setVisibility(
                            bannerAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                    );
                }
        );
        homeViewModel.getNavNodes().observe(
                getViewLifecycleOwner(),
                nodeList -> {
                    nodeAdapter.setNodes(nodeList);
                    articleList.setVisibility(
                            nodeAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                    );
                }
        );
        // Any change in record size redraws the nav nodes so their badges follow.
        ActiveRecordManager.getInstance().getRecordSizeLiveData()
                .observe(getViewLifecycleOwner(), recordSize -> nodeAdapter.notifyDataSetChanged());

        homeViewModel.getTopMenus().observe(
                getViewLifecycleOwner(),
                menus -> {
                    topMenuAdapter.replaceItems(menus);
                    topMenuList.setVisibility(
                            topMenuAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                    );
                }
        );
        homeViewModel.getLatestContents().observe(
                getViewLifecycleOwner(),
                new Observer<List<ContentBean>>() {
                    @Override
                    public void onChanged(List<ContentBean> list) {
                        latestAdapter.setItems(list);
                        latestList.setVisibility(
                                latestAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                        );
                    }
                }
        );
        homeViewModel.getActivityAd().observe(
                getViewLifecycleOwner(),
                new Observer<ActivityAdBean>() {
                    @Override
                    public void onChanged(ActivityAdBean bean) {
                        // The block is visible only for a non-null, supported ad. An unsupported
                        // ad still loads its image and click handler into the hidden block.
                        activityAdBlock.setVisibility(bean != null && bean.isSupported() ? View.VISIBLE : View.GONE
                        );
                        if (bean == null) {
                            return;
                        }

                        // The image loads without a transition, so it appears without fading in.
                        Glide.with(HomeFragment.this)
                                .load(bean.img)
                                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                                .into(activityAdView);
                        activityAdView.setOnClickListener(v -> onActivityAdClick(bean, false, null));
                    }
                }
        );
        homeViewModel.getStoryContents().observe(
                getViewLifecycleOwner(),
                new Observer<List<ContentBean>>() {
                    @Override
                    public void onChanged(List<ContentBean> list) {
                        smartAdapter.setItems(list);
                        sceneView.setVisibility(
                                smartAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                        );
                        // Nav nodes are redrawn too whenever the story list changes.
                        nodeAdapter.notifyDataSetChanged();
                    }
                }
        );

        homeViewModel.getRecentContents().observe(
                getViewLifecycleOwner(),
                new Observer<List<ContentBean>>() {
                    @Override
                    public void onChanged(List<ContentBean> list) {
                        newestAdapter.setItems(list);
                        newestView.setVisibility(
                                newestAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                        );
                    }
                }
        );
        homeViewModel.getMasters().observe(
                getViewLifecycleOwner(),
                list -> {
                    masterAdapter.replaceMasters(list);
                    masterView.setVisibility(
                            masterAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE
                    );
                }
        );
    }

    @Override
    public void onNodeClick(NodeBean node) {
        // Logs the node's tag code, or unknown for a null node, and forwards the node only when
        // the host is MainActivity.
        SendLogWorker.sendLog("homeNavStatus", "item=" + Optional.ofNullable(node).map(bean -> bean.tagCode).orElse("unknown")) ;

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onNodeSelected(node);
        }
    }

    @Override
    public void onNodeOpen(NodeBean node) {
        SendLogWorker.sendLog("playAllStatus","action=click, page=home, code=" + node.tagCode) ;

        // Every voice in the node is queued for playback from the first item.
        MusicServiceUtils2.playContents(
                getContext(),
                node.contentList.stream()
                        .map(bean -> bean.voiceContent)
                        .toArray(VoiceContent[]::new),
                0,
                -1L,
                IdType.NA,
                false, true
        );
        if (getActivity() instanceof MainActivity) {
            // The player panel is updated with the first item only while MainActivity sits at the
            // home destination.
            if(((MainActivity) getActivity()).isHomeDestination()){
                ((PlayerPanel) getActivity())
                        .setVoiceContent(node.contentList.get(0).voiceContent, true);
            }

        }

    }

    @Override
    public void onNodeUpdate(NodeBean node) {
        try {
            // As on the sleep and relax tabs, the group's column opens with a copy, not in random order.
            NodeBean column = (NodeBean) node.clone();
            column.setRandom(false);
            ItemFragment.navigateToColumn(this, column);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuClick(TopMenu menu, String position) {
        // Null menus are ignored. The map is serialized to JSON before detail is added, so the
        // logged JSON does not contain itself.
        if (menu != null) {
            Map<String, String> params = new HashMap<>();
            params.put("top_menu_id", "" + menu.id);
            params.put("top_menu_name", menu.name);
            params.put("app_channel", "vivo");
            params.put("env", "normal");
            String detail = null;
            try {
                detail = new ObjectMapper().writeValueAsString(params);
                SendLogWorker.sendLog("topMenuClick", detail);
                params.put("detail", detail);
            } catch (JsonProcessingException e) {
                // On a serialization error no remote log is sent and analytics get the map without
                // detail.
                e.printStackTrace();
            }

            // Analytics and navigation run whether or not serialization succeeded.
            AnalyticsHelper.onEventWithParams(getContext(),"label_foryou", params);
            TopMenuActivity.start(getContext(), menu);
        }
    }


    @Override
    public void onViewBound(View vision) {
        // SectionAdapter calls back here when it binds its header view, so all header sections are
        // rebuilt on every bind.
        bindHomeViews(
                vision
        );
    }

    public void hideAdDot(View vision, AdBean bean) {
        // A throwaway view holder wraps the block so its unread-dot logic can clear the dot for
        // this ad.
        ContentListAdapter.AdListViewHolder adItemHolder = new ContentListAdapter.AdListViewHolder(vision);
        adItemHolder.hideUnreadDot(bean);
    }

    public void bindAdItem(View adBlock, AdBean bean) {
        // A null ad hides the block and leaves its children as they were.
        adBlock.setVisibility(bean != null ? View.VISIBLE : View.GONE);
        TextView contentTitle = adBlock.findViewById(R.id.contentTitle);
        TextView aiVoice = adBlock.findViewById(R.id.aiVoice);
        ImageView imageView = adBlock.findViewById(R.id.coverView);
        View accentView = adBlock.findViewById(R.id.accentView);
        TextView duration = adBlock.findViewById(R.id.durationView);
        View vipMarkView = adBlock.findViewById(R.id.vipMarkView);
        View newMarkView = adBlock.findViewById(R.id.newMarkView);
        View hotMarkView = adBlock.findViewById(R.id.hotMarkView);
        View voiceMarkView = adBlock.findViewById(R.id.voiceMarkView);
        ImageView albumMarkView = adBlock.findViewById(R.id.albumMarkView);
        View forecaseMarkView = adBlock.findViewById(R.id.forecaseMarkView);
        View unreadDotView = adBlock.findViewById(R.id.unreadDotView);
        if (bean != null) {
            contentTitle.setText(bean.getTitle());
            aiVoice.setText(bean.targetSubTitle);
            aiVoice.setVisibility(TextUtils.isEmpty(bean.targetSubTitle) ? View.GONE : View.VISIBLE);
            // The cover colors make a diagonal gradient used as the image placeholder and passed
            // on to bindAdCard.
            GradientDrawable bg = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    bean.getCoverColors()
            );
            accentView.setBackgroundColor(bean.getBarColor());
            adBlock.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.onEvent(getContext(),"for_banner1_click");

                            // Tapping the block sends the ad through onAdClick as an old item,
                            // keyed by its code.
                            HomeFragment.this.onAdClick(
                                    bean,
                                    false,
                                    bean.code
                            );
                        }

                    }
            );
            Glide.with(HomeFragment.this)
                    .load(bean.img)
                    .placeholder(bg)
                    .transition(MyAppGlideModule.transition())
                    .into(imageView);
            newMarkView.setVisibility(bean.isNew() ? View.VISIBLE : View.INVISIBLE);
            hotMarkView.setVisibility(bean.isHot() ? View.VISIBLE : View.INVISIBLE);
            unreadDotView.setVisibility(bean.showUnRead() ? View.VISIBLE : View.INVISIBLE);
            // The VIP mark needs a VIP ad, voice access allowed and the VIP icon not hidden; any
            // failed condition sets it GONE.
            vipMarkView.setVisibility(
                    bean.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()
                            ? View.VISIBLE
                            : View.GONE
            );
            // The voice, album and forecast marks are updated only when their flags are on; with a
            // flag off the mark keeps its previous state.
            if (RestrictManager.getInstance().isVoiceMark()) {
                voiceMarkView.setVisibility(bean.isVoice() && !bean.isVip() ? View.VISIBLE : View.GONE);
            }
            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                albumMarkView.setVisibility(bean.isAlbum() ? View.VISIBLE : View.GONE);
                albumMarkView.setImageResource(RestrictManager.getInstance().isCourseIcon() && bean.isAlbumCourse() ? R.drawable.mark_album_course : R.drawable.mark_album);
            }

            if (RestrictManager.getInstance().isForecast()) {
                forecaseMarkView.setVisibility(bean.isForecast() ? View.VISIBLE : View.GONE);
            }
            String durationStr = bean.getDuration();
            // An empty duration hides the label as INVISIBLE, keeping its space in the row.
            if (!TextUtils.isEmpty(durationStr)) {
                duration.setText(durationStr);
                duration.setVisibility(View.VISIBLE);
            } else {
                duration.setVisibility(View.INVISIBLE);
            }
            // After the local binding, the shared card holder binds the same block, then the
            // unread dot is cleared.
            bindAdCard(
                    adBlock,
                    bean,
                    bg
            );
            hideAdDot(
                    adBlock,
                    bean
            );
        }
    }

    public void bindAdCard(View vision, AdBean bean, Drawable bg) {
        // Reuses the list adapter's ad holder on a plain view so the banner card binds like list
        // ad rows.
        ContentListAdapter.AdListViewHolder cardHolder = new ContentListAdapter.AdListViewHolder(vision);
        cardHolder.bindAd(
                bean,
                bg,
                bean.code,
                this
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(
                view,
                savedInstanceState
        );
        // The enter transition waits until the first frame, at most 800 ms.
        postponeEnterTransition(800L, TimeUnit.MILLISECONDS);
        ViewGroup parent = (ViewGroup) view.getParent();
        // Registered on the parent so it fires on the next frame. It removes itself first so
        // startPostponedEnterTransition() runs once, and returning true lets that frame draw.
        parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                parent.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
        // The receiver is created once per fragment and reused across views. Each registration
        // below is paired with the unregister in onDestroyView().
        if (foregroundReceiver == null) {
            foregroundReceiver = new AppForegroundListener(this);

        }
        // Listens for the app foreground action locally; each broadcast makes the receiver reload
        // the home data.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(foregroundReceiver, new IntentFilter("action.ease.app.foreground"));

    }

    /**
     * Scrolls the feed so the app bar collapses to toolbarHeight, then halts the scroll there.
     */
    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {

            // Starts a vertical (2), non-touch (1) nested scroll so the app bar takes part in a
            // scroll not driven by a finger.
            recyclerView.startNestedScroll(2, 1);
            // The distance is the app bar's scroll range minus the collapsed height, spread over
            // 1000 ms. With a range of 600 and toolbarHeight 207, it scrolls 393 px.
            recyclerView.smoothScrollBy(
                    0,
                    appBarLayout.getTotalScrollRange() - toolbarHeight,

                    null,
                    1000
            );
            // A new offset listener is added on each run; its scrolled flag makes it stop the
            // scroll only once.
            appBarLayout.addOnOffsetChangedListener(
                    new AppBarLayout.OnOffsetChangedListener() {
                        public boolean scrolled = false; //once

                        @Override
                        public void onOffsetChanged(
                                AppBarLayout appBarLayout,
                                int verticalOffset
                        ) {
                            // With a range of 600 and toolbarHeight 207, the scroll stops at the
                            // first offset of -393 or beyond, ending the non-touch nested scroll.
                            float scrollRatio = appBarLayout.getTotalScrollRange();
                            // stop scrolling once the app bar has collapsed down to the toolbar
                            if (Math.abs(verticalOffset) >= (scrollRatio - toolbarHeight) && !scrolled) {

                                recyclerView.stopScroll();

                                recyclerView.stopNestedScroll(1);

                                scrolled = true;

                            }
                        }

                    }
            );
        }
    };

    // the feed is scrolled past the header only once
    public boolean scrollScheduled = false;

    private void onShareCloseClick(View v) {
        SendLogWorker.sendLog("shareGiftStatus", "action=close") ;

        // Closing clears the gift image, which hides the banner through its observer, and records
        // the dismissal.
        homeViewModel.getGiftActivityImg().setValue(null);
        RestrictManager.getInstance().recordShareGift();
    }

    private void onInviteClick(View v) {

        SendLogWorker.sendLog("shareGiftStatus", "action=click") ;
        // Opens the share sheet with a fixed invitation title and text.
        ShareLinkSheetFragment.showWithContent(getParentFragmentManager(), "好友邀请你啦！", "免费跟着专业的声音走进宁静，助睡的世界");
    }

    private void onRefreshClick(View v) {
        // Reloads only the recommendation feed.
        homeViewModel.refreshStoryFeed();

    }

    private void onArticleEntryClick(View v) {
        BaseActivity.launchNewTask(getContext(), ArticleListActivity.class);
    }

    private void playBeanContent(ContentBean bean, String key) {
        // Plays only while MainActivity is at the home destination; the panel is told whether
        // playback actually started.
        boolean play = false;
        boolean isRoot = getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isHomeDestination();
        if (isRoot) {
            play = MusicServiceUtils2.playAlbumContent(bean.voiceContent, null, key);
            ((PlayerPanel) getActivity()).setVoiceContent(bean.voiceContent, play);
        }
    }

    private void openVipForBean(ContentBean bean) {
        // Opens the VIP page for this content id only from the home destination.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isHomeDestination()) {
            VipCenterActivity.startWithId(getContext(), true, bean.getId());
        }
    }

    /**
     * Reloads home data when the app returns to the foreground. A weak reference keeps the
     * registered receiver from holding the fragment alive.
     */
    public static final class AppForegroundListener extends BroadcastReceiver {
        public final WeakReference<HomeFragment> fragmentRef;

        public AppForegroundListener(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HomeFragment f = fragmentRef.get();
            // If the fragment has been collected, the broadcast is only logged.
            if (f == null) {
                KLog.debug("received app foreground message " + action + ", but fragment is released already");
                return;
            }
            // Reloads banners and contents, the for-you list without forcing, the recent lists and
            // the share-gift image.
            f.homeViewModel.loadBannersAndContents();
            f.homeViewModel.loadForYouList(false);
            f.homeViewModel.loadRecentLists();
            f.homeViewModel.fetchGiftActivityImg();
        }
    }

    public final void keepTopAfterLayout() {
        // Posted to the list so it runs after pending layout, when the app bar's offset and range
        // are current.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                float cAlpha = homeViewModel.scrollOffset;
                int offset = ((AppBarLayout.Behavior) (
                        (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams())
                        .getBehavior()).getTopAndBottomOffset();
                // The behavior's offset runs from 0 when expanded down to minus the total scroll
                // range when collapsed, so range plus offset is zero only when fully collapsed.
                // With a range of 600, an offset of -600 gives 0 and nothing happens. An offset of
                // -200 gives 400, and scrollToPosition(0) is called on the list.
                boolean moved = appBarLayout.getTotalScrollRange() + offset != 0;
                KLog.debug("cover alpha: " + cAlpha + " offset: " + offset + "range: " + appBarLayout.getTotalScrollRange());
                if (moved) { // app bar is not fully collapsed
                    KLog.debug("keep top");
                    recyclerView.scrollToPosition(0);
                }
            }
        };
        recyclerView.post(runnable);
    }


}
