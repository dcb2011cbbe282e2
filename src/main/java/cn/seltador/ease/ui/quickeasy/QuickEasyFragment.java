/*
 * Shows one quick-easy item as a screen: a collapsing header with cover and title images, a list
 * of its voice tracks and a grid or list of recommended content, and it starts playing the item
 * automatically once the screen is ready. onCreate reads the item, column menu and title from the
 * arguments. onCreateView seeds the view model, and onViewCreated wires the views and observes the
 * view model's content. The content observer loads the images and fills the lists. The image
 * callback and a pre-draw callback each set a flag in enterCondition and call checkReadyToPlay,
 * which needs both flags before it starts the postponed enter transition and schedules
 * autoPlayRunnable. Clicks from the adapters come back through the ContentClickListener methods,
 * and the static helpers open other screens by putting title, column-menu and column-node into a
 * Bundle.
 */
package cn.seltador.ease.ui.quickeasy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.data.model.FragmentEnterCondition;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.QuickEasyContent;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.award.AwardDetailFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.flow.FlowFragment;
import cn.seltador.ease.ui.home.HomeFragment;
import cn.seltador.ease.ui.item.ItemFragment;
import cn.seltador.ease.ui.label.LabelFragment;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.reader.NewReaderFragment;
import cn.seltador.ease.ui.relax.RelaxFragment;
import cn.seltador.ease.ui.report.ReportFragment;
import cn.seltador.ease.ui.search.SearchFragment;
import cn.seltador.ease.ui.sleep.SleepFragment;
import cn.seltador.ease.ui.topmenu.TopMenuFragment;
import cn.seltador.ease.ui.trial.RecommendFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.viponly.VipOnlyFragment;
import cn.seltador.ease.ui.walkthrough.WalkThroughFragment;
import cn.seltador.ease.widget.PlayPauseProgressButton;
import cn.seltador.ease.widget.PlayPauseQuickEasyButton;

import com.google.android.material.appbar.AppBarLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.core.PageCallbacks;
import app.state.CardManager;
import app.state.UnlockManager;
import app.core.navigation.NavigationHelper;
import app.player.PlayerPanel;
import app.ui.tips.QuickEasyViewModel;
import app.ui.content.ContentAdapter3;
import app.ui.content.ContentClickListener;
import app.ui.content.FeedListener;
import app.ui.content.LockedVoiceListAdapter;
import app.ui.content.SimpleContentAdapter;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.recycler.HorizontalDividerDecoration;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class QuickEasyFragment extends BaseFragment implements ContentClickListener, PageCallbacks {
    /**
     * The item taken from the "column-node" argument in onCreate; it stays null when that node is
     * missing or not quick-easy. The content observer compares incoming objects against this exact
     * instance.
     */
    public QuickEasyContent quickEasyContent;
    public String columnMenu;
    /**
     * Number of grid columns for the recommend list; 0 means unset, and onCreate then fills it
     * from DensityUtils.getColumnCount(). A value of 1 or less gives a plain vertical list.
     */
    public int spanCount;
    public String title = "";
    public Toolbar toolbar;
    public PlayPauseProgressButton playPauseButton;
    /**
     * Holds the two readiness flags, layout drawn and background image settled. Every write to it
     * happens inside a synchronized block on this object, followed by checkReadyToPlay.
     */
    public final FragmentEnterCondition enterCondition = new FragmentEnterCondition();
    public FeedListener mediaAdapter;
    public QuickEasyViewModel quickEasyViewModel;
    /**
     * Set once auto-play has been attempted successfully, or once the player was found already
     * prepared, so the screen starts playback at most one time.
     */
    public boolean autoPlayed;

    /**
     * Bound to the main looper so the delayed auto-play runs on the UI thread; onDestroyView
     * clears every pending message on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted by checkReadyToPlay 400 ms after the screen is ready. It re-checks the state because
     * the player may have become prepared during that delay.
     */
    public final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips playback when it already happened or the player is prepared. A prepared player
            // also counts as played, so later checks stop scheduling this runnable.
            if (autoPlayed || MusicServiceUtils2.isPrepared()) {
                if (MusicServiceUtils2.isPrepared()) {
                    autoPlayed = true;
                }
                return;
            }

            // auto play first
            QuickEasyContent quickEasyContent = quickEasyViewModel.getContent().getValue();
            // Stores the result of playQuickEasy, so if the call reports failure autoPlayed stays
            // false and a later checkReadyToPlay can schedule another attempt.
            autoPlayed = MusicServiceUtils2.playQuickEasy(quickEasyContent, columnMenu);
        }
    };

    /**
     * Each navigation helper follows this shape: the content's safe title, the channel index as
     * "column-menu" and the whole bean as "column-node" go into a Bundle, then navigation runs
     * through the given fragment's NavController with one fixed action id in nav_graph. The
     * receiving screen reads these same keys, as onCreate does here.
     */
    public static void navigateToAwardDetail(AwardDetailFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_awardDetail, R.id.nav_graph, args);
    }
    
    public static void navigateToExplore(ExploreFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_explore, R.id.nav_graph, args);
    }
    
    public static void navigateToFlow(FlowFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.home_to_flow, R.id.nav_graph, args);
    }
    
    /**
     * Unlike the other helpers, this one passes no "column-menu", so the receiving screen gets
     * only the title and the node.
     */
    public static void navigateToHome(HomeFragment fragment, ContentBean contentBean) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.hostHome_to_home, R.id.nav_graph, args);
    }
    
    public static void navigateToItem(ItemFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_item, R.id.nav_graph, args);
    }
    
    public static void navigateToLabel(LabelFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_label, R.id.nav_graph, args);
    }
    
    public static void navigateToQuickEasy(QuickEasyFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_quickEasy, R.id.nav_graph, args);
    }
    
    public static void navigateToTips(TipsFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_tips, R.id.nav_graph, args);
    }
    
    public static void navigateToReader(NewReaderFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_reader, R.id.nav_graph, args);
    }
    
    public static void navigateToRelax(RelaxFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.home_to_relax, R.id.nav_graph, args);
    }
    
    public static void navigateToReport(ReportFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_report, R.id.nav_graph, args);
    }
    
    public static void navigateToSearch(SearchFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_search, R.id.nav_graph, args);
    }
    
    public static void navigateToSleep(SleepFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.home_to_sleep, R.id.nav_graph, args);
    }
    
    public static void navigateToTopMenu(TopMenuFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_topMenu, R.id.nav_graph, args);
    }
    
    public static void navigateToRecommend(RecommendFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.home_to_recommend, R.id.nav_graph, args);
    }
    
    public static void navigateToVipOnly(VipOnlyFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.flow_to_vipOnly, R.id.nav_graph, args);
    }
    
    public static void navigateToWalkThrough(WalkThroughFragment fragment, ContentBean contentBean, String channelIndex) {
        Bundle args = new Bundle();
        args.putString("title", contentBean.getSafeTitle());
        args.putString("column-menu", channelIndex);
        args.putSerializable("column-node", contentBean);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.explore_to_walkThrough, R.id.nav_graph, args);
    }

    /**
     * Does nothing until both the layout flag and the image flag are true; the two callbacks can
     * finish in either order, and whichever comes second gets past this check. It can run more
     * than once, and each run that passes restarts the transition and may post another auto-play,
     * which the runnable's own checks then filter.
     */
    public void checkReadyToPlay() {
        if (!this.enterCondition.isLayoutLoad() || !this.enterCondition.isImageLoad()) {
            return;
        }
        super.startPostponedEnterTransition();

        // auto play first
        if (!autoPlayed && !MusicServiceUtils2.isPrepared()) {
            // The 400 ms delay gives the enter transition time to run before playback begins;
            // autoPlayRunnable checks the player state again when it fires.
            handler.postDelayed(autoPlayRunnable, 400);
        } else {
            autoPlayed = true;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the options-menu flag is in place before the base class
        // finishes creating the fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ContentBean node = (ContentBean) getArguments().getSerializable("column-node");
            // Only quick-easy nodes supply quickEasyContent. With any other node the field stays
            // null, and onViewCreated reads quickEasyContent.id, so this screen has to be opened
            // with a quick-easy node.
            if (node != null && node.isQuickEasy()) {
                quickEasyContent = node.quickEasyResp;
            }
            columnMenu = getArguments().getString("column-menu");
            title = getArguments().getString("title", "");
        }
        // Keeps a span count that was already set and computes one only when it is still 0.
        if (spanCount == 0) {
            this.spanCount = DensityUtils.getColumnCount();
        }
    }

    /**
     * Plays a single album item through the music service, then hands the track and the play
     * result to the hosting activity's player panel. The activity has to implement PlayerPanel or
     * the cast throws.
     */
    private void playContent(final ContentBean contentBean, String channelIndex) {
        boolean played = MusicServiceUtils2.playAlbumContent(contentBean.voiceContent, null, channelIndex);
        PlayerPanel playerView0 = ((PlayerPanel)getActivity());
        playerView0.setVoiceContent(contentBean.voiceContent, played);
    }

    private void openVipForBean(ContentBean contentBean) {
        VipCenterActivity.startWithId(getContext(), true, contentBean.getId());
    }

    private void openVipForVoice(VoiceContent voiceContent) {
        VipCenterActivity.startWithId(getContext(), true, voiceContent.id);
    }

    /**
     * Plays or pauses one track of this item. If play is requested, the player's end position
     * equals this item's id and the current track is vc, it only toggles play/pause. Otherwise it
     * starts vc under the view model's content id with IdType.QuickEasy. The player panel is
     * updated only when play is false.
     */
    private void togglePlay(boolean play, VoiceContent vc) {
        // switch or just play/pause track
        Long endPosition = MusicServiceUtils2.getEndPosition();

        // True when the end position reported by the music service is this item's id, which
        // togglePlay takes to mean the player is already on this item.
        boolean switchToNewAlbum = endPosition != null && endPosition == quickEasyContent.id;

        if (play && switchToNewAlbum && MusicServiceUtils2.getCurrentId() == vc.id) {
            MusicServiceUtils2.togglePlayPause();
            return;
        }

        // Uses the view model's current content rather than the argument field, so the id matches
        // whatever the observer last delivered.
        boolean played = MusicServiceUtils2.playContent(vc, quickEasyViewModel.getContent().getValue().id, IdType.QuickEasy, columnMenu);

        if (!play) {
            PlayerPanel playerView = ((PlayerPanel)getActivity());
            playerView.setVoiceContent(vc, played);
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so it is created or fetched again each time
        // the view is built. It is seeded with the argument content and column menu before the
        // layout exists, and the observer in onViewCreated then receives that value.
        this.quickEasyViewModel = new ViewModelProvider(this).get(QuickEasyViewModel.class);
        quickEasyViewModel.setContent(quickEasyContent, columnMenu);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_quick_easy, container, false);

        // Pads the toolbar layout so it sits below the status bar.
        DensityUtils.fitStatusBar(root.findViewById(R.id.toolbar_layout));
        return root;
    }
    
    @Override
    public void onDestroyView() {
        // Removes any pending autoPlayRunnable so it cannot start playback after this view has
        // been destroyed.
        handler.removeCallbacksAndMessages(null);

        ((PlayerPanel)getActivity()).showAction(this);
        
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The enter transition waits until checkReadyToPlay calls startPostponedEnterTransition,
        // and waits at most 300 ms even if the images or layout are slow.
        postponeEnterTransition(300, TimeUnit.MILLISECONDS);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickEasyFragment.this.getActivity().onBackPressed();
            }
        });
        ImageView coverImage = view.findViewById(R.id.coverImage);
        View overlay = view.findViewById(R.id.overlay);
        ImageView titleImg = view.findViewById(R.id.title_img);
        TextView titleView = view.findViewById(R.id.title);
        TextView descriptionView = view.findViewById(R.id.description);
        View groupMedia = view.findViewById(R.id.groupMedia);
        PlayPauseQuickEasyButton playPauseQuickEasyButton = view.findViewById(R.id.play_pause_quick_easy_button);
        playPauseButton = view.findViewById(R.id.play_pause_button);
        // The small play/pause button is optional in the layout and is only shown when present.
        if (playPauseButton != null) {
            playPauseButton.show();
        }

        // The header button toggles playback when the player's end position already equals this
        // item's id; otherwise it starts the whole item from the view model's current content. It
        // does nothing before content exists.
        playPauseQuickEasyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickEasyContent quickEasyContent = quickEasyViewModel.getContent().getValue();

                if (quickEasyContent == null) {
                    return;
                }

                Long endPosition = MusicServiceUtils2.getEndPosition();

                boolean switchToNewAlbum = endPosition != null && endPosition == quickEasyContent.id;

                if (switchToNewAlbum) {
                    MusicServiceUtils2.togglePlayPause();
                } else {
                    MusicServiceUtils2.playQuickEasy(quickEasyContent, columnMenu);
                }
            }
        });

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The range is the total distance the app bar can collapse; the offset i runs from
                // 0 when fully expanded to minus that range when fully collapsed.
                float height = appBarLayout.getTotalScrollRange();
                com.socks.library.KLog.d("offset", ":"+i + ", height"+height);
                if (height > 0) {
                    // Fades the overlay in as the header collapses. For example, a range of 300
                    // and an offset of -150 give alpha 0.5, and -300 gives 1. A zero range, where
                    // nothing can scroll, leaves the overlay transparent and avoids dividing by
                    // zero.
                    float alpha =  - i / height;
                    overlay.setAlpha(alpha);
                } else {
                    overlay.setAlpha(0f);
                }
            }
        });

        // media list
        Context context = view.getContext();
        RecyclerView mediaList = view.findViewById(R.id.media_list);
        mediaList.addItemDecoration(new HorizontalDividerDecoration(mediaList.getContext()));
        mediaList.setLayoutManager(new LinearLayoutManager(context));

        // Starts with no items and is filled by the content observer. It needs quickEasyContent to
        // be non-null here to read its id.
        mediaAdapter = new LockedVoiceListAdapter(null, quickEasyContent.id, this);
        // Highlights whichever track the player is on at this moment, before any later playback
        // callbacks arrive.
        mediaAdapter.onPlaybackTrack(MusicServiceUtils2.getCurrentTrack());
        mediaList.setAdapter((RecyclerView.Adapter)mediaAdapter);

        // recommend list
        RecyclerView recommendList = view.findViewById(R.id.recommend_list);
        recommendList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        if (spanCount <= 1) {
            recommendList.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
            // Gives every item one column, except items whose view type is 1 or 2 in a
            // ContentAdapter3, which take the full row. For example, with spanCount 3 such an item
            // fills all 3 columns while normal cards sit three to a row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    RecyclerView.Adapter adapter = recommendList.getAdapter();
                    // When the adapter is a com.github.nukc.LoadMoreWrapper.LoadMoreAdapter, the adapter returned by its getOriginalAdapter() is
                    // inspected in its place.
                    RecyclerView.Adapter originalAdapter = adapter instanceof com.github.nukc.LoadMoreWrapper.LoadMoreAdapter ? ((com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) adapter).getOriginalAdapter() : adapter;
                    if (originalAdapter instanceof ContentAdapter3) {
                        if (originalAdapter.getItemViewType(i) == 1) {
                            com.socks.library.KLog.debug("this is ad: " + i);
                            return spanCount;
                        }
                        if (originalAdapter.getItemViewType(i) == 2) {
                            com.socks.library.KLog.debug("this is vip ad: " + i);
                            return spanCount;
                        }
                    }
                    return 1;
                }
            });
            recommendList.setLayoutManager(layoutManager);
        }
        SimpleContentAdapter recommendAdapter = new SimpleContentAdapter(null, this);
        // The platform tag joined with this item's id names this recommend list. It is set as the
        // adapter's source and later used by card updates to find which list to refresh.
        String listId = DeviceInfo.platformTag(this, getContext()) + quickEasyContent.id;
        recommendAdapter.setSource(listId);
        recommendList.setAdapter(recommendAdapter);

        // The parent is captured now because the pre-draw listener below is added on its view tree
        // observer.
        ViewGroup parent = (ViewGroup) view.getParent();

        // Tied to the view lifecycle, so updates stop when the view is destroyed even though the
        // view model lives as long as the fragment.
        quickEasyViewModel.getContent().observe(getViewLifecycleOwner(), new Observer<QuickEasyContent>() {
            @Override
            public void onChanged(QuickEasyContent quickEasyContent) {
                playPauseQuickEasyButton.setQuickEasyId(quickEasyContent.id);
                // The title image is loaded at the screen's width, and its listener only adjusts
                // the layout ratio. It returns false so Glide still puts the image into the view.
                Glide.with(QuickEasyFragment.this).load(quickEasyContent.titleImg)
                        .override(DeviceInfo.getScreenSize(getContext()).x)
                        .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        com.socks.library.KLog.d("onResourceReady", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleImg.getLayoutParams();
                        // Sets the constraint ratio from the image's own size so the view matches
                        // the image. For example, a 1080 by 540 image gives "1080:540", a 2:1 box.
                        // Locale.ROOT keeps the digits in ASCII whatever the device language is.
                        layoutParams.dimensionRatio = String.format(Locale.ROOT, "%d:%d", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        titleImg.setLayoutParams(layoutParams);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).transition(GenericTransitionOptions.withNoTransition()).into(titleImg);
                // The gradient shows until the background image arrives, and it stays on the view
                // if the load fails.
                GradientDrawable defaultBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, QuickEasyContent.DEFAULT_COVER_COLORS);
                RequestBuilder<Drawable> bgImgBuilder = Glide.with(QuickEasyFragment.this).load(quickEasyContent.bgImg).placeholder(defaultBackground);
                bgImgBuilder.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                // Success and failure both mark the image step done, so a failed
                                // background never stops the transition or auto-play.
                                synchronized (enterCondition) {
                                    enterCondition.setImageLoad(true);
                                    checkReadyToPlay();
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                synchronized (enterCondition) {
                                    enterCondition.setImageLoad(true);
                                    checkReadyToPlay();
                                }
                                return false;
                            }
                        })
                        .transition(GenericTransitionOptions.withNoTransition())
                        .into(coverImage);
                titleView.setText(quickEasyContent.introduction);
                descriptionView.setText(quickEasyContent.description);
                overlay.setBackgroundColor(quickEasyContent.getForegroundColor());

                // When the observer receives the same instance that came in the arguments, only
                // the header views are filled. The track and recommend lists stay empty and the
                // layout flag is not set, so checkReadyToPlay keeps waiting for a later, different
                // content object from the view model.
                if (quickEasyContent == QuickEasyFragment.this.quickEasyContent) {
                    com.socks.library.KLog.d("the origin data has only render above views, nothing more.");
                    return;
                }

                mediaAdapter.setItems(quickEasyContent.medias);
                // A single track or none shows the header group; two or more show the track list
                // instead, and exactly one of the two is visible at any time.
                groupMedia.setVisibility(((RecyclerView.Adapter) mediaAdapter).getItemCount() > 1 ? View.GONE : View.VISIBLE);
                mediaList.setVisibility(((RecyclerView.Adapter) mediaAdapter).getItemCount() > 1 ? View.VISIBLE : View.GONE);
                recommendAdapter.setItems(quickEasyContent.recommendedMedias);
                // Waits for the next draw after the lists are filled before marking the layout
                // ready. The listener removes itself at once so it fires only once per content
                // update, and it returns true so that draw goes ahead.
                parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        parent.getViewTreeObserver().removeOnPreDrawListener(this);
                        synchronized (enterCondition) {
                            enterCondition.setLayoutLoad(true);
                            checkReadyToPlay();
                        }
                        return true;
                    }
                });
            }
        });

        ((PlayerPanel)getActivity()).setActionHandler(this);

        // Any change in the unlock state redraws every recommend card, since any card's locked
        // look may have changed.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), songs -> {
            recommendAdapter.notifyDataSetChanged();
        });

        // Shared by the active-card and fresh-card streams. It ignores null and lets the bean
        // refresh its own item in this recommend list, found by listId.
        Observer<CardBean> songObserver = bean -> {
            if (bean == null) {
                return;
            }

            bean.notifyItemChanged(listId, recommendAdapter);
        };

        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), songObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), songObserver);

        ((PlayerPanel)getActivity()).setActionHandler(this);
    }    
    
    @Override    
    public void onStart() {
        super.onStart();
        // The small play/pause button shows loading while the fragment is stopped and stops
        // loading when it is visible again. Both calls need the button to exist in the layout.
        playPauseButton.stopLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        playPauseButton.startLoading();
    }

    @Override
    public void onContentClick(final ContentBean contentBean, boolean play, String channelIndex) {
        // Checks run in a fixed order and the first match wins: text items show a consult toast,
        // pre-course and course items open their activities, quick-easy items open another
        // instance of this screen, albums open the album screen, and anything else is played or
        // made the active card.
        if (contentBean.isTxt()) {
            NewConsultToastFragment.showNewToast(this.getParentFragmentManager());
            return;
        }

        if (contentBean.isPreCourse()) {
            MasterClassActivity.start(this.getContext(), contentBean.courseResp);
             return;
         }
         if (contentBean.isCourse()) {
             CourseActivity.start(this.getContext(), contentBean.courseResp);
             return;
         }
        if (contentBean.isQuickEasy()) {
            QuickEasyFragment.navigateToQuickEasy(this, contentBean, channelIndex);
            return;
        }
        com.socks.library.KLog.i("click at content"+contentBean.isAlbum());
        if (contentBean.isAlbum()) {
            AlbumFragment.navigateToQuickEasy(this, contentBean, channelIndex);
        } else {
            // Plays at once when asked to, when the item is blocked, or when the music service
            // refuses to switch to it. Blocked items go through the login check, with the VIP
            // center as the fallback. Otherwise the item only becomes the active card.
            if (play || contentBean.blockPlay() || !MusicServiceUtils2.canPlayOther(contentBean.getId())) {
                final Runnable playAction = () -> playContent(contentBean, channelIndex);
                if (contentBean.blockPlay()) {
                    (((PlayerPanel)getActivity())).requireLogin(getViewLifecycleOwner(), playAction, () -> openVipForBean(contentBean));
                } else {
                    playAction.run();
                }
            } else {
                // Only changes which card is active for this channel, and the card observers then
                // refresh the matching recommend item.
                CardManager.getInstance().updateCard(contentBean.getId(), channelIndex);
            }
        }
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String channelIndex) {
        // A plain click on a track opens the action sheet for it instead of playing it.
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String channelIndex) {
        // The detail click adds the track to the play queue without starting it.
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean playImmediately, String channelIndex) {
        com.socks.library.KLog.i("click at content"+voiceContent.id +" play: "+ playImmediately);
        // Wrapped in a Runnable so the same play step can run either at once or after requireLogin
        // succeeds; for blocked tracks the second callback opens the VIP center for that track.
        final Runnable playAction = () -> togglePlay(playImmediately, voiceContent);
        if (voiceContent.blockPlay()) {
            (((PlayerPanel)getActivity())).requireLogin(getViewLifecycleOwner(), playAction, () -> openVipForVoice(voiceContent));
        } else {
            playAction.run();
        }

    }

    @Override
    public void onRefresh() {
        // NOOP
    }

    @Override
    public void onPageShow() {
        // Brings the track highlight and the play/pause icon up to date with the player's current
        // state when the page becomes visible again.
        mediaAdapter.onPlaybackTrack(MusicServiceUtils2.getCurrentTrack());
        playPauseButton.getPlayPauseButton().updateIcon();
    }

    @Override
    public void onPageHide() {
        // NOOP
    }
}
