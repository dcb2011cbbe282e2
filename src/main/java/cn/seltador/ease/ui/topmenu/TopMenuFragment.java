/*
 * Shows one top menu's voice list under a collapsing app bar, reading the menu from the host
 * activity's intent and sharing an activity-scoped MenuContentViewModel. onCreateView stores the
 * menu in the view model, then onViewCreated builds the adapter and observes the voice list, the
 * menu, the stored title alpha and the unlock state to redraw the header, counts and rows.
 * Scrolling the app bar derives a title alpha that goes through setPage and comes back through the
 * page observer, and through onCreateOptionsMenu, into setToolbarAlpha. Adapter clicks lead to
 * playback through MusicServiceUtils2, to other screens, or to a login or VIP gate, with
 * getActivity() cast to PlayerPanel.
 */
package cn.seltador.ease.ui.topmenu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import cn.seltador.ease.R;

import app.core.PageCallbacks;
import app.state.CardManager;
import app.state.UnlockManager;
import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.ui.content.VoiceAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.menu.MenuContentViewModel;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TopMenuFragment extends BaseFragment implements ContentClickListener, PageCallbacks {
    /**
     * Added to the menu id in getPlaylistId, so menu 7 gets the id Long.MAX_VALUE / 2 + 7; it is
     * static and non-final, so a change affects every id computed after it.
     */
    public static long playlistIdOffset = Long.MAX_VALUE / 2;
    public Toolbar toolbar;
    public MenuContentViewModel viewModel;
    /**
     * Built once in the constructor: centre-crop, then round the corners, for the header icon.
     */
    public BaseRequestOptions<?> imageOptions;
    public int sourceType;
    public VoiceAdapter adapter;

    public TopMenuFragment() {
        // Resources come from the App singleton because the fragment is not attached to a context
        // while it is being constructed.
        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.rich_oauth_corner_radius);
        imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Zero is treated as unset and replaced with the column count from DensityUtils.
        if (this.sourceType == 0) {
            this.sourceType = DensityUtils.getColumnCount();
        }
    }


    @Override
    public void onVoiceClick(VoiceContent voiceContent, String source) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        com.socks.library.KLog.i("onCreateOptionsMenu");
        //绘制完之后取自己保存的alpha
        Integer alpha = viewModel.getPage().getValue();
        if (alpha != null) {
            setToolbarAlpha(alpha);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so it outlives this fragment's view and is
        // shared with anything else that asks the same activity for it.
        viewModel = new ViewModelProvider(getActivity()).get(MenuContentViewModel.class);
        // Null when there is no activity or no "menu" extra; the menu observer returns early on
        // null.
        TopMenu menu = Optional.ofNullable(getActivity()).map(Activity::getIntent).map(i -> ((TopMenu) i.getSerializableExtra("menu"))).orElse(null);
        viewModel.setMenu(menu);
        View rootView = inflater.inflate(R.layout.topmenu_fragment, container, false);
        DensityUtils.fitStatusBar(rootView.findViewById(R.id.player_view));
        return rootView;
    }

    public long getPlaylistId() {
        // With no menu, getMenuId returns 0 and the id is the offset alone.
        return playlistIdOffset + getMenuId();
    }

    public long getMenuId() {
        // Re-reads the intent on each call instead of the view model, and falls back to 0L when
        // the activity, the intent or the extra is missing.
        return Optional.ofNullable(getActivity()).map(Activity::getIntent).map(i -> ((TopMenu) i.getSerializableExtra("menu"))).map(m -> m.id).orElse(0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.topmenu_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        Toolbar supportToolbar = view.findViewById(R.id.support_toolbar);
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            // Only an AppCompatActivity host gets the separate support_toolbar as its action bar;
            // the title fading is applied to topmenu_toolbar.
            activity.setSupportActionBar(supportToolbar);
        }

        TextView summary = view.findViewById(R.id.empty_view);

        TextView playAll = view.findViewById(R.id.play_all);
        TextView title = view.findViewById(R.id.title);
        TextView countTextView = view.findViewById(R.id.keyword);

        ImageView icon = view.findViewById(R.id.icon);
        ImageView background = view.findViewById(R.id.background);
        // The adapter starts with whatever list the view model holds now, which may be null, and
        // is given this menu's playlist id and type.
        adapter = new VoiceAdapter(viewModel.getVoiceContents().getValue(), getPlaylistId(), IdType.Playlist, this);
        // Marks the track that is already playing before any list update arrives.
        adapter.onPlaybackTrack(MusicServiceUtils2.getCurrentTrack());
        // Plain string concatenation of the platform tag and the menu id, passed to the adapter as
        // its source.
        String pageId = DeviceInfo.platformTag(this, getContext()) + getMenuId();
        adapter.setSource(pageId);
        RecyclerView voiceRecyclerView = view.findViewById(R.id.voice_list);
        voiceRecyclerView.setAdapter(adapter);

        ViewGroup parent = (ViewGroup) view.getParent();
        // With items, "play all" is shown and the empty view hidden, and the count reads, for
        // example, "12首" for twelve items; an empty list inverts both views and shows "0首".
        viewModel.getVoiceContents().observe(getViewLifecycleOwner(), list -> {
            adapter.setItems(list);
            playAll.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            summary.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            countTextView.setText(String.format("%d首", adapter.getItemCount()));
        });
        viewModel.getMenu().observe(getViewLifecycleOwner(), m -> {
            if (m == null) {
                return;
            }
            // Same rule as the list observer, which updates this view again when the list changes.
            summary.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            String name = m.name;
            title.setText(name);
            toolbar.setTitle(name);
            // The icon goes through imageOptions for the rounded crop, while the background
            // request below does not.
            Glide.with(this).load(m.icon).transition(MyAppGlideModule.transition()).apply(imageOptions).into(icon);

            // A null or empty icon falls back to the cloud drawable, so the background is never
            // left without an image; override(200) loads a small bitmap before the blur is
            // applied.
            RequestBuilder builder = TextUtils.isEmpty(m.icon)
                    ? Glide.with(this).load(R.drawable.cloud).override(200)
                    : Glide.with(this).load(m.icon).override(200);
            builder
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                    .transition(MyAppGlideModule.transition()).into(background);

        });

        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a snapshot of the current list; with no list yet, nothing is played.
                VoiceContent[] contents = viewModel.getVoiceContents().getValue() != null ?
                        viewModel.getVoiceContents().getValue().toArray(new VoiceContent[0]) : null;
                if (contents != null) {
                    // Playback starts at index 0 under this menu's playlist id.
                    MusicServiceUtils2.playContents(getContext(), contents, 0, getPlaylistId(), IdType.Playlist,
                            false, true);
                }
            }
        });
        // Every alpha stored by the scroll listener below returns here and is applied to the
        // toolbar title.
        viewModel.getPage().observe(getViewLifecycleOwner(), alpha -> {
            if (alpha != null) {
                setToolbarAlpha(alpha);
            }
        });

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // totalScrollRange is the distance the bar can collapse; verticalOffset runs from
                // 0 down to its negative.
                float height = appBarLayout.getTotalScrollRange();
                com.socks.library.KLog.d("offset", ":" + verticalOffset + ", height" + height);
                // A zero scroll range is skipped, which avoids dividing by zero.
                if (height > 0) {
                    float alphaRatio = Math.min(-verticalOffset / height, 1f);
                    // The collapsed fraction is stretched so the title stays invisible until two
                    // thirds collapsed and then rises linearly to opaque; with height 300 and
                    // offset -250: 0.833×3−2 = 0.5, giving alpha 127 after truncation, while
                    // offset -150 gives −0.5, which is clamped to 0.
                    alphaRatio = alphaRatio * 3f;
                    alphaRatio -= 2f;
                    alphaRatio = Math.max(alphaRatio, 0f);
                    float alpha = alphaRatio * 255;
                    viewModel.setPage((int) alpha);
                }
            }
        });

        // Any unlock change redraws every row; the array itself is not read by refreshAdapter.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), array -> {
            refreshAdapter(array);
        });
        ((PlayerPanel) getActivity()).setActionHandler(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPageShow() {

        // Playback may have changed while the page was hidden, so the highlighted track is synced
        // again.
        adapter.onPlaybackTrack(MusicServiceUtils2.getCurrentTrack());
    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void onContentClick(ContentBean item, boolean isPlaying, String viewId) {
        com.socks.library.KLog.i("click at content" + item.isAlbum());

        // The checks run in order and the first match wins: text, pre-course, course, quick-easy,
        // forecast, album, and only after those the playable cases.
        if (item.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }
        if (item.isPreCourse()) {
            MasterClassActivity.start(getContext(), item.courseResp);
            return;
        }
        if (item.isCourse()) {
            CourseActivity.start(getContext(), item.courseResp);
            return;
        }

        if (item.isQuickEasy()) {
            QuickEasyFragment.navigateToTopMenu(this, item, viewId);
            return;
        }

        if (item.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(item.getId()), Toast.LENGTH_SHORT).show();
            return;
        }

        if (item.isAlbum()) {
            AlbumFragment.navigateToTopMenu(this, item);
            return;
        }
        // An item that is not playing, is not blocked and is allowed by the service only gets its
        // card updated through CardManager; it is not played here.
        if (!isPlaying && !item.blockPlay() && MusicServiceUtils2.canPlayOther(item.getId())) {
            CardManager.getInstance().updateCard(item.getId(), viewId);
            return;
        }
        // The play action is held in a runnable so a blocked item can pass it to requireLogin,
        // together with a fallback that opens the VIP centre; an item that is not blocked runs it
        // at once.
        Runnable onLogin = () -> {
            playContent(item, viewId);
        };
        if (item.blockPlay()) {
            ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), onLogin, () -> openVipCenter(item));
        } else {
            onLogin.run();
        }
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent previous) {
        // This handler and the open, show and menu handlers below do no work of their own; they
        // forward to ContentActions with this fragment as the host.
        ContentActions.openVoiceAt(this, index, previous);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean isPlaying, String viewId) {

        com.socks.library.KLog.i("click at content" + voiceContent.id + " play: " + isPlaying);
        // Forecast voices show their release hint and are never played or gated.
        if (voiceContent.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(voiceContent.id), Toast.LENGTH_SHORT).show();
            return;
        }
        Runnable onLogin = () -> {
            togglePlay(isPlaying, voiceContent);
        };
        // The same login gate as onContentClick, but the fallback opens the VIP centre for this
        // voice's id.
        if (voiceContent.blockPlay()) {
            ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), onLogin, () -> openVipCenterForContent(voiceContent));
        } else {
            onLogin.run();
        }
    }


    private void openVipCenterForContent(VoiceContent voiceContent) {
        VipCenterActivity.startWithId(getContext(), true, voiceContent.id);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent vi) {
        ContentActions.openVoiceView(this, view, vi);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String viewId) {
        // A detail click enqueues the voice under this menu's playlist id and does not open a
        // detail screen.
        MusicServiceUtils2.addToQueue(getContext(), voiceContent, getPlaylistId(), IdType.Playlist);
    }

    private void togglePlay(boolean isPlaying, VoiceContent voiceContent) {
        Long start = MusicServiceUtils2.getStartPosition();
        // A null start position counts as a different playlist; otherwise the unboxed value is
        // compared with this menu's playlist id.
        boolean samePlaylist = start != null && start == getPlaylistId();
        // Only a voice that is already playing, from this playlist and with the current id, is
        // paused or resumed; every other case starts playback of this voice.
        if (isPlaying && samePlaylist && MusicServiceUtils2.getCurrentId() == voiceContent.id) {
            MusicServiceUtils2.togglePlayPause();
        } else {
            boolean playing = MusicServiceUtils2.playContent(voiceContent, getPlaylistId(), IdType.Playlist, null);
            if (!isPlaying) { // 不在播放, 通知UI更新
                ((PlayerPanel) getActivity()).setVoiceContent(voiceContent, playing);
            }
        }
    }

    private void playContent(ContentBean item, String viewId) {
        // Plays the item's voice content through the album path with the view id, then tells the
        // player panel whether playback began.
        boolean playing = MusicServiceUtils2.playAlbumContent(item.voiceContent, null, viewId);
        ((PlayerPanel) getActivity()).setVoiceContent(item.voiceContent, playing);
    }

    @Override
    public void onMenuClick(TopMenu menu, String viewId) {
        ContentActions.openMenu(this, menu, viewId);
    }

    @Override
    public void onArticleClick(ArticleContent item) {
        ContentActions.openArticle(this, item);
    }

    @Override
    public void onNodeClick(NodeBean item) {
        ContentActions.openNode(this, item);
    }

    @Override
    public void onVipAdClick(VipAdBean item, boolean isAd, String viewId) {
        ContentActions.openVipAd(this, item, isAd, viewId);
    }

    @Override
    public void onVipAdShow(VipAdBean item, boolean isAd, String viewId) {
        ContentActions.showVipAd(this, item, isAd, viewId);
    }

    @Override
    public void onVoiceSelected(VoiceContent item, boolean isPlaying, String viewId) {
        ContentActions.openVoiceOptions(this, item, isPlaying, viewId);
    }

    @Override
    public void onAdClick(AdBean item, boolean isPlaying, String viewId) {
        ContentActions.openAd(this, item, isPlaying, viewId);
    }

    private void openVipCenter(ContentBean item) {
        VipCenterActivity.startWithId(getContext(), true, item.getId());
    }

    public void setToolbarAlpha(int alpha) {

        // While the toolbar is not visible the alpha is ignored; otherwise it is clamped to 0–255,
        // so 300 becomes 255 and −5 becomes 0.
        if (toolbar.getVisibility() == View.VISIBLE) {
            if (alpha > 255) {
                alpha = 255;
            } else if (alpha < 0) {
                alpha = 0;
            }
            Resources resources = getResources();
            int startColor = resources.getColor(R.color.white);
            // Keeps the white RGB and replaces only its alpha, so 0 hides the title text and 255
            // makes it fully white.
            int color = androidx.core.graphics.ColorUtils.setAlphaComponent(startColor, alpha);
            toolbar.setTitleTextColor(color);
        }

    }

    private void refreshAdapter(LongSparseArray array) {
        // Rebinds every row whichever ids changed, so lock indicators update across the whole
        // list.
        adapter.notifyDataSetChanged();
    }

}
