/*
 * Shows one album's detail page: a collapsing header with the cover, a blurred cover, the title,
 * the description and optional reader info, a list of its voice tracks, and a like/unlike menu.
 * onCreate reads the album, column menu and title from the arguments. onCreateView hands them to a
 * fragment-scoped view model, and onViewCreated binds the views to that model's LiveData. The
 * enter transition waits until the cover image has loaded and the layout has drawn. Playback of
 * the album then starts if the player is not yet prepared. The static helpers build the argument
 * bundle this page reads and navigate to it from other screens.
 */
package cn.seltador.ease.ui.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.data.model.FragmentEnterCondition;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.award.AwardDetailFragment;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.flow.FlowFragment;
import cn.seltador.ease.ui.home.HomeFragment;
import cn.seltador.ease.ui.item.ItemFragment;
import cn.seltador.ease.ui.label.LabelFragment;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.quickeasy.TipsFragment;
import cn.seltador.ease.ui.reader.NewReaderActivity;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.core.PageCallbacks;
import app.core.navigation.NavigationHelper;
import app.player.PlayerPanel;
import app.state.RestrictManager;
import app.state.UnlockManager;
import app.state.UpcomingContent;
import app.state.UserSession;
import app.album.AlbumDetailViewModel;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.FeedListener;
import app.ui.content.VoiceAdapter;
import app.album2.AlbumViewModel;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import com.socks.library.KLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlbumFragment extends BaseFragment implements ContentClickListener, PageCallbacks {
    /**
     * Adapter for the track list, typed by its listener interface; it is cast back to
     * RecyclerView.Adapter or VoiceAdapter where those APIs are needed. It is created in
     * onViewCreated, so it is null before then.
     */
    public FeedListener voiceAdapter;
    /**
     * Value of the "column-menu" argument, or null when the caller put none. It is passed along
     * with every playback and favor request.
     */
    public String columnMenu;
    /**
     * Activity-scoped model shared with other fragments; it is refreshed after a favor or unfavor
     * succeeds so those screens reload.
     */
    public AlbumViewModel sharedViewModel;
    public AlbumDetailViewModel albumViewModel;
    /**
     * Album taken from the "column-node" argument. It stays null unless that node is an album, and
     * onViewCreated reads album.id, so callers are expected to pass an album node.
     */
    public AlbumContent album;
    public Toolbar toolbar;
    public String title = "";
    /**
     * Whether the album is currently liked. It decides which menu item onPrepareOptionsMenu keeps
     * and is kept in step with the server value by the album observer.
     */
    public boolean collected = false;
    /**
     * Main-thread handler used only to post readyCheck; onDestroyView clears it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The unlock map itself is ignored; any change simply redraws every row so lock badges reflect
     * the new unlocks.
     */
    private void notifyAdapterChanged(LongSparseArray unlockedIds) {
        ((RecyclerView.Adapter) voiceAdapter).notifyDataSetChanged();
    }

    /**
     * Rebuilding the menu makes onCreateOptionsMenu and onPrepareOptionsMenu run again after login
     * or logout.
     */
    private void onProfileChanged(UserProfile userProfile) {
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Tints only the toolbar title, with white at the given alpha; nothing happens while the
     * toolbar is hidden.
     */
    public void setToolbarAlpha(int alpha) {
        if (toolbar.getVisibility() == View.VISIBLE) {
            // Clamps to 0..255, for example 300 becomes 255 and -5 becomes 0.
            int a = alpha < 255 ? (alpha >= 0 ? alpha : 0) : 255;
            toolbar.setTitleTextColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.white), a));
        }
    }

    @Override
    public void onPageShow() {
        // Re-syncs the highlighted row with the player whenever the page becomes visible again.
        voiceAdapter.onPlaybackTrack(MusicServiceUtils2.getCurrentTrack());
    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Two flags, image loaded and layout loaded, set from the Glide listener and a pre-draw
     * listener. All reads and writes happen under a lock on this object.
     */
    public final FragmentEnterCondition enterCondition = new FragmentEnterCondition();

    /**
     * Does nothing until both flags are set. Callers hold the enterCondition lock, and the method
     * may run more than once, for example after each album emission.
     */
    public void tryShowContent() {
        if (enterCondition.isImageLoad() && enterCondition.isLayoutLoad()) {
            // Starts the transition that onViewCreated postponed.
            super.startPostponedEnterTransition();
            // If the player is already prepared, the page is ready at once. Otherwise a check is
            // posted for 400 ms later, after the transition has had time to run.
            if (contentReady || MusicServiceUtils2.isPrepared())
                contentReady = true;
            else
                handler.postDelayed(readyCheck, 400);
        }
    }

    /**
     * Becomes true once the player is prepared or once playAlbum has reported success; after that,
     * readyCheck does nothing.
     */
    public boolean contentReady;
    /**
     * Delayed check posted by tryShowContent. It starts playing the view model's album only when
     * nothing is prepared yet. If playAlbum returns false, contentReady stays false, and a later
     * tryShowContent call can post it again.
     */
    public Runnable readyCheck = new Runnable() {
        @Override
        public void run() {
            if (!contentReady) { //初始化状态
                if (!MusicServiceUtils2.isPrepared()) {
                    contentReady = MusicServiceUtils2.playAlbum(albumViewModel.getAlbum().getValue(), columnMenu);
                } else
                    contentReady = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Declares the like/unlike menu before the base onCreate runs, so the host builds the
        // options menu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // "column-node" carries the full ContentBean; only its albumContent is kept.
            ContentBean node = (ContentBean) getArguments().getSerializable("column-node");
            if (node != null && node.isAlbum()) {
                album = node.albumContent;
            }
            columnMenu = getArguments().getString("column-menu");
            // Falls back to an empty title when the key is absent, so toolbar.setTitle never gets
            // null from here.
            title = getArguments().getString("title", "");
        }
    }

    /**
     * When play is true, this toggles play/pause of the same track: the value from
     * getSleepTimerValue must equal this album's id and the current track id must equal
     * content.id. In every other case it requests playback of content inside the view model's
     * album. The PlayerPanel activity is told about the content and the request result only when
     * play is false.
     */
    private void playContent(boolean play, VoiceContent content) {
        Long sleepTimer = MusicServiceUtils2.getSleepTimerValue();
        // The null check comes first because comparing a null Long with a long would unbox it and
        // throw.
        boolean isOwned = sleepTimer != null && sleepTimer == this.album.id;
        boolean startPlay = play && isOwned && MusicServiceUtils2.getCurrentId() == content.id;
        if (startPlay) {
            //操作播放暂停
            MusicServiceUtils2.togglePlayPause();
        } else {
            // Uses the view model's album rather than the argument album, so the id matches what
            // the list was built from.
            AlbumContent albumContent = albumViewModel.getAlbum().getValue();

            boolean result = MusicServiceUtils2.playAlbumContent(content, albumContent.id, columnMenu);
            //进行播放请求
            if (!play) {
                ((PlayerPanel) requireActivity()).setVoiceContent(content, result);
            }
        }
    }

    private void openVipCenter(VoiceContent content) {
        VipCenterActivity.startWithId(requireContext(), true, content.id);
    }

    private void openVipForFavor() {
        VipCenterActivity.startFrom(requireContext(), true, "favor");
        KLog.d("not vip");
    }

    @Override
    public void onVoiceClick(VoiceContent content, String source) {
        ActionSheetFragment.show(getParentFragmentManager(), content);
    }

    @Override
    public void onVoiceSelected(VoiceContent content, boolean isEnter, String source) {
        // Voice callbacks from the adapter are forwarded to ContentActions with this fragment as
        // host.
        ContentActions.openVoiceOptions(this, content, isEnter, source);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent content) {
        ContentActions.openVoiceAt(this, index, content);
    }

    @Override
    public void onVoiceAtPosition(int albumId, VoiceContent content, boolean isEnter, String referer) {
        KLog.i("click at content" + content.id + " play: " + isEnter);
        // Tracks that are not yet released only show their release hint and never reach playback.
        if (content.isForecast()) {
            ToastUtils.makeToastWithText(requireContext(), UpcomingContent.getInstance().getReleaseHint(content.id), Toast.LENGTH_SHORT).show();
            return;
        }
        // Wrapped in a Runnable so the same play step can run right away or be deferred until
        // after login.
        Runnable playable = () -> {
            playContent(isEnter, content);
        };

        // Blocked tracks go through the activity's login flow, which gets the play step and a
        // fallback that opens the VIP center for this track; open tracks play directly.
        if (content.blockPlay()) {
            ((PlayerPanel) requireActivity()).requireLogin(getViewLifecycleOwner(), playable, () -> openVipCenter(content));
        } else {
            playable.run();
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu resource depends on a global restriction flag; either resource is expected to
        // hold both the like and the unlike items used below.
        inflater.inflate(RestrictManager.getInstance().isLikeIcon() ? R.menu.menu_album_detail_like : R.menu.menu_album_detail, menu);
        KLog.i("onCreateOptionsMenu");
        // Re-applies the last scroll-derived alpha so the title tint survives a menu rebuild.
        Integer index = albumViewModel.getCurrentIndex().getValue();
        if (index != null) setToolbarAlpha(index);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activity scope lets this model outlive the fragment and be shared; the detail model
        // below is scoped to this fragment only.
        sharedViewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);
        albumViewModel = new ViewModelProvider(this).get(AlbumDetailViewModel.class);
        // Must run before onViewCreated reads getAlbum().getValue(), which builds the adapter from
        // it.
        albumViewModel.init(album, columnMenu);

        View view = inflater.inflate(R.layout.fragment_album_detail, container, false);
        // Pads the header under the status bar; the same view is later used as the fixed part in
        // the scroll math.
        DensityUtils.fitStatusBar(view.findViewById(R.id.ablum_header));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending readyCheck so it cannot start playback or touch the view model after
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
        ((PlayerPanel) requireActivity()).showAction(this);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The click is logged for any menu item, before any of the gates below.
        SendLogWorker.sendLog("favorStatus", "action=click, vip=" + UserSession.getInstance().isPayVip() + ", type=album");

        // Gates run in order: non-VIP users are routed through requireVip with the VIP-center
        // action; unpaid VIPs go to the VIP center when spend features are allowed; users without
        // a profile are sent to login. Each gate returns before the favor request is made.
        if (!UserSession.getInstance().isVip()) {
            Runnable action = this::openVipForFavor;
            ((BasePlayerActivity) requireActivity()).requireVip(getViewLifecycleOwner(), null, action);
            return super.onOptionsItemSelected(item);
        }
        if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(requireContext(), true, "favor_limit");
            return super.onOptionsItemSelected(item);
        }
        if (!UserSession.getInstance().hasProfile()) { //未登录跳转登录
            requireActivity().invalidateOptionsMenu();
            LoginActivity.start(requireContext());
            return super.onOptionsItemSelected(item);
        }
        // Only reached by a VIP with a profile. collected is flipped at once, before the request
        // result arrives, so the menu swaps right away; the album observer later corrects it from
        // the server value.
        switch (item.getItemId()) {
            case R.id.like:
                KLog.debug("like");
                albumViewModel.favor(columnMenu);
                collected = true;
                break;
            case R.id.unlike:
                KLog.debug("unlike");
                albumViewModel.cancelFavor(columnMenu);
                collected = false;
                break;
            default:
                break;
        }
        // Triggers onPrepareOptionsMenu so the item that was just tapped is swapped for its
        // opposite.
        requireActivity().invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeps exactly one of the two items: a liked album shows only unlike, and an unliked
        // album shows only like.
        if (collected) {
            menu.removeItem(R.id.like);
        } else {
            menu.removeItem(R.id.unlike);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Waits at most 300 ms; the Fragment library starts the transition itself after that even
        // if tryShowContent never fires, for example when neither callback ever arrives.
        postponeEnterTransition(300, TimeUnit.MILLISECONDS);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
        Toolbar topToolbar = view.findViewById(R.id.topAppBar);
        // The top app bar becomes the support action bar so the like/unlike menu is placed in it.
        if (requireActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) requireActivity()).setSupportActionBar(topToolbar);
        }
        View headerView = view.findViewById(R.id.ablum_header);

        View contentLayout = view.findViewById(R.id.content_layout);
        CollapsingToolbarLayout.LayoutParams contentLayoutParams = (CollapsingToolbarLayout.LayoutParams) contentLayout.getLayoutParams();  //获取原本的布局参数
        // A height of 0 or less leaves the original margins untouched.
        int statusBarHeight = DensityUtils.getStatusBarHeight(requireContext());
        if (statusBarHeight > 0) {
            contentLayoutParams.setMargins(0, statusBarHeight, 0, 0);  //给它设置新的间距
        }
        contentLayout.setLayoutParams(contentLayoutParams);  //把间距设置进去


        ImageView coverView = view.findViewById(R.id.cover);
        ImageView backgroundView = view.findViewById(R.id.background);
        ImageView artistAvatar = view.findViewById(R.id.artist_avatar);
        TextView titleView = view.findViewById(R.id.title);
        TextView descView = view.findViewById(R.id.desc);
        View readerLayout = view.findViewById(R.id.reader_layout);
        TextView artistName = view.findViewById(R.id.artist_name);
        TextView artistDesc = view.findViewById(R.id.artist_desc);
        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        View maskView = view.findViewById(R.id.mask);
        // Turns the app bar scroll into the mask alpha and a 0..255 title alpha, which is stored
        // in the view model and applied by its observer.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Scroll distance over which the header fades. Example: total range 600 and header
                // 200 give 400.
                float height = appBarLayout.getTotalScrollRange() - headerView.getMeasuredHeight();

                KLog.d("offset", ":" + verticalOffset + ", height" + height);
                // verticalOffset runs from 0 toward minus the range. With height 400, offset 0
                // gives mask alpha 1, -200 gives 0.5, and -400 gives 0.
                maskView.setAlpha(verticalOffset / height + 1);
                // Fraction collapsed, capped at 1, so offsets past the header height still give 1.
                float v = -verticalOffset / height;
                v = Math.min(v, 1);

                // The title stays invisible until 90% collapsed and then jumps in. Example with
                // height 400: offset -359 gives 0.8975, so 0; offset -360 gives 0.9, then 0.8, so
                // 204; offset -380 gives 0.95, then 0.9, so 229; full collapse gives 255.
                if (v < 0.9f) {
                    v = 0;
                } else {
                    v = v * 2 - 1;
                }
                albumViewModel.setCurrentIndex((int) (v * 255));
            }
        });

        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Built from the view model's current album, then replaced by setItems on every emission.
        // The album id is taken from the argument album.
        voiceAdapter = new VoiceAdapter(albumViewModel.getAlbum().getValue().voiceList, album.id, this);
        voiceAdapter.onPlaybackTrack(MusicServiceUtils2.getCurrentTrack());

        // The source tag is the platform tag followed by the album id and is passed with adapter
        // click events.
        String source = DeviceInfo.platformTag(this, requireContext()) + album.id;
        voiceAdapter.setSource(source);

        recyclerView.setAdapter((RecyclerView.Adapter) voiceAdapter);
        // The container this fragment's view is attached to; its view tree fires the pre-draw
        // callback below.
        ViewGroup parent = (ViewGroup) view.getParent();
        albumViewModel.getAlbum().observe(getViewLifecycleOwner(), new Observer<AlbumContent>() {
            @Override
            public void onChanged(AlbumContent albumContent) {
                // Syncs the like state from the loaded album and rebuilds the menu only when it
                // differs, avoiding a rebuild on every emission.
                if (collected != albumContent.collect) {
                    collected = albumContent.collect;
                    requireActivity().invalidateOptionsMenu();
                }

                voiceAdapter.setItems(albumContent.voiceList);
                // A one-shot listener is added on each emission. It removes itself on the first
                // pre-draw, marks the layout as loaded, and returns true so that frame still
                // draws.
                parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        parent.getViewTreeObserver().removeOnPreDrawListener(this);

                        synchronized (enterCondition) {
                            enterCondition.setLayoutLoad(true);
                            tryShowContent();
                        }
                        return true;
                    }
                });
                // The full cover goes into the background view with no fade, so it appears at once
                // during the transition.
                Glide.with(AlbumFragment.this).load(albumContent.cover).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(backgroundView);

                // The blurred, 200 px version goes into the cover view. Both success and failure
                // mark the image as loaded, so a failed download cannot hold back tryShowContent.
                // Returning false keeps Glide's normal handling of the target.
                Glide.with(AlbumFragment.this).load(albumContent.cover).override(200)
                        .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                synchronized (enterCondition) {
                                    enterCondition.setImageLoad(true);
                                    tryShowContent();
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                synchronized (enterCondition) {
                                    enterCondition.setImageLoad(true);
                                    tryShowContent();
                                }
                                return false;
                            }
                        })
                        .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(coverView);

                titleView.setText(albumContent.title);
                descView.setText(albumContent.description);
                // The reader block is shown only for albums with a reader; otherwise it is removed
                // from layout with GONE.
                if (albumContent.hasReader()) {

                    readerLayout.setVisibility(View.VISIBLE);
                    Glide.with(AlbumFragment.this).load(albumContent.getArtistAvatar()).into(artistAvatar);
                    artistAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A full master object opens the reader page from that object; a
                            // positive master id with the artist name is the fallback. With
                            // neither, the tap does nothing.
                            if (albumContent.hasMaster()) { //跳转到老师详情页面
                                if (RestrictManager.getInstance().isNewReaderOrPay()) {
                                    NewReaderActivity.startByMaster(requireContext(), albumContent.master, "album");
                                } else {
                                    NewReaderActivity.startByMaster(requireContext(), albumContent.master, "album");
                                }
                            } else if (albumContent.getMasterId() > 0) { //跳转到老师详情页面 只有id
                                if (RestrictManager.getInstance().isNewReaderOrPay()) {
                                    NewReaderActivity.startById(requireContext(), albumContent.getMasterId(), albumContent.getArtistName(), "album");
                                } else {
                                    NewReaderActivity.startById(requireContext(), albumContent.getMasterId(), albumContent.getArtistName(), "album");
                                }
                            }
                        }
                    });

                    artistName.setText(albumContent.getArtistName());
                    artistDesc.setText(albumContent.getArtistDesc());
                } else {
                    readerLayout.setVisibility(View.GONE);
                }
            }
        });

        albumViewModel.getFavorResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> integerResult) {
                // Null values are skipped.
                if (integerResult == null) return;

                // On success the shared model reloads and a toast confirms; failures are silent
                // here.
                if (integerResult.isSuccess()) { //收藏成功
                    sharedViewModel.refresh();
                    ToastUtils.makeToast(requireContext(), R.string.fav, Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.albumViewModel.getCancelFavorResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> integerResult) {
                if (integerResult == null) return;

                // Unfavor success only refreshes the shared model, with no toast.
                if (integerResult.isSuccess()) { //取消收藏成功
                    sharedViewModel.refresh();
                }
            }
        });

        ((PlayerPanel) requireActivity()).setActionHandler(this);

        // Played-track ids for this album mark finished rows in the list.
        albumViewModel.getProgressList(album.id).observe(getViewLifecycleOwner(), new Observer<List<Long>>() {
            @Override
            public void onChanged(List<Long> progressList) {
                //更新已听完的集合
                ((VoiceAdapter) voiceAdapter).setPlayedIds(progressList);
            }
        });
        // Receives the 0..255 value computed in the offset listener.
        albumViewModel.getCurrentIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) setToolbarAlpha(integer);
            }
        });


        TextView textView = view.findViewById(R.id.play_all);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the argument album's list from index 0 as an album queue. The view model's
                // list is not used here, and a null list makes the button do nothing.
                if (album.voiceList != null) {
                    MusicServiceUtils2.playContents(requireContext(), album.voiceList.toArray(new VoiceContent[]{}), 0, album.id, IdType.Album, false, true);
                }
            }
        });

        // Bound to the view lifecycle so these global LiveData stop calling back once the view is
        // destroyed.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), this::notifyAdapterChanged);

        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), this::onProfileChanged);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Ad, content, menu, node, article and voice-view clicks from the adapter are each forwarded
     * to ContentActions with this fragment as host.
     */
    @Override
    public void onAdClick(AdBean ad, boolean viewOnly, String source) {
        ContentActions.openAd(this, ad, viewOnly, source);
    }

    @Override
    public void onVipAdClick(VipAdBean ad, boolean isEnter, String source) {
        ContentActions.openVipAd(this, ad, isEnter, source);
    }

    @Override
    public void onVipAdShow(VipAdBean ad, boolean isEnter, String source) {
        ContentActions.showVipAd(this, ad, isEnter, source);
    }

    @Override
    public void onContentClick(ContentBean content, boolean isEnter, String source) {
        ContentActions.openContent(this, content, isEnter, source);
    }

    @Override
    public void onMenuClick(TopMenu menu, String source) {
        ContentActions.openMenu(this, menu, source);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onArticleClick(ArticleContent content) {
        ContentActions.openArticle(this, content);
    }

    @Override
    public void onVoiceViewClick(View target, VoiceContent content) {
        ContentActions.openVoiceView(this, target, content);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voice, String source) {
        // Queues the single track under this album's id, using the argument album.
        MusicServiceUtils2.addToQueue(requireContext(), voice, album.id, IdType.Album);
    }

    /**
     * Each navigate helper fills the bundle keys onCreate reads: "title" from getSafeTitle and the
     * node under "column-node". Some helpers also put "column-menu" and "arg_hide_nav" set to
     * true. Every helper navigates from the calling fragment's NavController through a global
     * action id, with R.id.homeFragment as the third argument.
     */
    public static void navigateToExplore(@NonNull ExploreFragment fragment, @NonNull ContentBean menu, String menuStyle) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putString("column-menu", menuStyle);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_explore, R.id.homeFragment, args);
    }

    /**
     * No "column-menu" is put here, so onCreate leaves columnMenu null and playback and favor
     * requests get null.
     */
    public static void navigateToFavor(@NonNull FavorFragment fragment, @NonNull ContentBean node) {
        Bundle args = new Bundle();
        args.putString("title", node.getSafeTitle());
        args.putSerializable("column-node", node);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_favor, R.id.homeFragment, args);
    }

    /**
     * Hides navigation but passes no column menu.
     */
    public static void navigateToFlow(@NonNull FlowFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_flow, R.id.homeFragment, args);
    }

    /**
     * Neither hides navigation nor passes a column menu.
     */
    public static void navigateToHome(@NonNull HomeFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_home, R.id.homeFragment, args);
    }

    /**
     * Passes the column menu but keeps navigation visible.
     */
    public static void navigateToItem(@NonNull ItemFragment fragment, @NonNull ContentBean menu, String menuStyle) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putString("column-menu", menuStyle);
        args.putSerializable("column-node", menu);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_item, R.id.homeFragment, args);
    }

    public static void navigateToLabel(@NonNull LabelFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_label, R.id.homeFragment, args);
    }

    public static void navigateToRecommend(@NonNull RecommendFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_recommend, R.id.homeFragment, args);
    }


    /**
     * Same keys as the other hide-nav helpers; only the order of the puts differs.
     */
    public static void navigateToNewReader(@NonNull NewReaderFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putSerializable("column-node", menu);
        args.putString("title", menu.getSafeTitle());
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_new_reader, R.id.homeFragment, args);
    }

    /**
     * Passes the column menu without hiding navigation.
     */
    public static void navigateToQuickEasy(@NonNull QuickEasyFragment fragment, @NonNull ContentBean menu, String menuStyle) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putString("column-menu", menuStyle);
        args.putSerializable("column-node", menu);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_quick_easy, R.id.homeFragment, args);
    }


    /**
     * The only helper here that both passes a column menu and hides navigation.
     */
    public static void navigateToTips(@NonNull TipsFragment fragment, @NonNull ContentBean menu, String menuStyle) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putString("column-menu", menuStyle);
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_tips, R.id.homeFragment, args);
    }

    /**
     * Column menu passed, navigation left visible.
     */
    public static void navigateToRelax(@NonNull RelaxFragment fragment, @NonNull ContentBean menu, String menuStyle) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putString("column-menu", menuStyle);
        args.putSerializable("column-node", menu);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_relax, R.id.homeFragment, args);
    }


    /**
     * Hide-nav helper without a column menu.
     */
    public static void navigateToReport(@NonNull ReportFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_report, R.id.homeFragment, args);
    }

    public static void navigateToSearch(@NonNull SearchFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_search, R.id.homeFragment, args);
    }

    /**
     * Column menu passed, navigation left visible, as with relax.
     */
    public static void navigateToSleep(@NonNull SleepFragment fragment, @NonNull ContentBean menu, String menuStyle) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putString("column-menu", menuStyle);
        args.putSerializable("column-node", menu);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_sleep, R.id.homeFragment, args);
    }

    /**
     * Hide-nav helper without a column menu.
     */
    public static void navigateToTopMenu(@NonNull TopMenuFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_top_menu, R.id.homeFragment, args);
    }

    public static void navigateToVipOnly(@NonNull VipOnlyFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_vip_only, R.id.homeFragment, args);
    }

    /**
     * Hide-nav helper without a column menu.
     */
    public static void navigateToWalkThrough(@NonNull WalkThroughFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_walk_through, R.id.homeFragment, args);
    }

    /**
     * Hide-nav helper without a column menu, so columnMenu stays null on the album page.
     */
    public static void navigateToAward(@NonNull AwardDetailFragment fragment, @NonNull ContentBean menu) {
        Bundle args = new Bundle();
        args.putString("title", menu.getSafeTitle());
        args.putSerializable("column-node", menu);
        args.putBoolean("arg_hide_nav", true);
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment), R.id.action_global_award, R.id.homeFragment, args);
    }
}
