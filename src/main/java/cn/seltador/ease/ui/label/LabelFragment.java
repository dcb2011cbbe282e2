/*
 * Shows the contents for one tally (read from the host activity's intent extra "menu") in a list
 * or grid, and routes each tapped item to the screen, toast or player action that fits its kind.
 * onCreateView takes the activity-scoped TallyContentViewModel and gives it the tally.
 * onViewCreated then builds the RecyclerView, a ContentAdapter wrapped by a load-more footer, and
 * LiveData observers that push view-model results, profile changes, play traces and card updates
 * into the adapter and loading layout. The tag built from the platform tag and the tally id serves
 * two roles: it is the adapter's click source and the key that card updates use to refresh rows.
 */
package cn.seltador.ease.ui.label;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Tally;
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

import app.state.PlayTraceManager;
import app.state.CardManager;
import app.state.UserSession;
import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.ui.content.ContentAdapter;
import app.ui.content.ContentClickListener;
import app.ui.content2.TallyContentViewModel;
import app.util.ValueUtils;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.recycler.LastItemSpacingDecoration;
import app.recycler.ToastUtils;

import java.util.List;
import java.util.Optional;

public class LabelFragment extends BaseFragment implements ContentClickListener {
    /**
     * Scoped to the activity, so every fragment in that activity shares it; it is assigned in
     * onCreateView and must exist before onViewCreated reads it.
     */
    public TallyContentViewModel viewModel;

    /**
     * Column count for the grid; 0 means "not set" and is replaced in onCreate, and a value of 1
     * or less gives a single-column linear list.
     */
    public int spanCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Falls back to the device-derived column count only when nothing assigned spanCount
        // before onCreate.
        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }
    }

    @Override
    public void onVoiceClick(VoiceContent content, String source) {
        ActionSheetFragment.show(getParentFragmentManager(), content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //使用activity的viewmodel，以activity的周期为基准
        viewModel = new ViewModelProvider(getActivity()).get(TallyContentViewModel.class);
        // Resolves to null when there is no activity or the intent has no "menu" extra, so the
        // view model may receive a null tally.
        Tally tally = Optional.ofNullable(getActivity())
                .map(Activity::getIntent)
                .map(e -> (Tally) e.getSerializableExtra("menu"))
                .orElse(null);
        // The toolbar title observer below turns a null tally into an empty title.
        viewModel.setTally(tally);
        View root = inflater.inflate(R.layout.fragment_course, container, false);
        // Adjusts the coordinator layout for the status bar so the collapsing header can draw
        // beneath it.
        DensityUtils.fitStatusBar(root.findViewById(R.id.coordinatorLayout));
        return root;
    }

    /**
     * Follows the same lookup as onCreateView but yields only the id, giving 0 when the activity,
     * intent or extra is missing.
     */
    public long getTallyId() {
        return Optional.ofNullable(getActivity())
                .map(Activity::getIntent)
                .map(e -> (Tally) e.getSerializableExtra("menu"))
                .map(e -> e.id).orElse(0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(e-> getActivity().onBackPressed());

        View statusBar = view.findViewById(R.id.floating_bar);
        // The floating bar sits inside a CollapsingToolbarLayout, so its params are cast to that
        // layout's type; a different parent would make this cast throw.
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) statusBar.getLayoutParams();
        int statusBarHeight = DensityUtils.getStatusBarHeight(getContext());
        // The top margin is pushed down by the status bar height only when that height is known;
        // with a height of 0 the existing margins stay.
        if (statusBarHeight > 0) {
            params.setMargins(0, statusBarHeight, 0, 0);
        }
        statusBar.setLayoutParams(params);
        MyLoadingLayout loadingLayout = view.findViewById(R.id.loadingLayout);
        // A reload from the error state forces a fresh fetch through the view model.
        loadingLayout.setOnReloadListener(e -> reloadData(e));
        RecyclerView recyclerView = view.findViewById(R.id.courseRecyclerView);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Pads the bottom of the last row so the play bar does not cover it.
        recyclerView.addItemDecoration(new LastItemSpacingDecoration(//最后一项下边距
                DensityUtils.dpToPx(App.getInstance(), 16),
                App.getInstance().getResources().getDimensionPixelSize(R.dimen.default_play_bar_height)));
        Context context = view.getContext();
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Seeded with whatever contents the shared view model already holds, so returning to the
        // screen shows cached items at once.
        ContentAdapter adapter = new ContentAdapter(viewModel.getContents().getValue(), this);


        // For example, a tally id of 42 appends "42" to the platform tag; this same string is
        // later passed to card updates.
        String tag = DeviceInfo.platformTag(this, getContext()) + getTallyId();
        adapter.setSource(tag);
        recyclerView.setAdapter(adapter);
        // 加载更多
        com.github.nukc.LoadMoreWrapper.LoadMoreWrapper alc = com.github.nukc.LoadMoreWrapper.LoadMoreWrapper.with(adapter);
        alc.setFooterView(R.layout.item_list_footer);
        alc.setNoMoreView(R.layout.item_footer_load_more);
        alc.setLoadFailedView(R.layout.item_footer_load_more);
        alc.setShowNoMoreEnabled(true);
        alc.setHasStableIds(true);
        // The listener only logs, so pagination depends on the view model; the footer reflects
        // load failure through the status observer.
        alc.setListener(load -> com.socks.library.KLog.d("load more"));
        alc.into(recyclerView);
        viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
            @Override
            public void onChanged(List<ContentBean> bundles) {
                adapter.setItems(bundles);//设置最新数据
                // The loading overlay stays visible while the list is still empty, so an empty
                // result does not hide the spinner on its own.
                if (viewModel.hasContents()){
                    loadingLayout.setLoading(false);
                }
            }
        });

        viewModel.getTally().observe(getViewLifecycleOwner(), menu -> {
            toolbar.setTitle(Optional.ofNullable(menu)
                    .map(e -> e.name).orElse(""));
        });
        // Any success hides the loading overlay, and so does any result once items are already
        // shown; an error replaces the overlay with a message only when the list is empty.
        viewModel.getActionResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> res) {
                if (res.isSuccess() || viewModel.hasContents()) {
                    loadingLayout.setLoading(false);
                } else {
                    // Resource-backed errors are shown through their string resource, and other
                    // errors show their exception message.
                    if (((Result.Error)res).getError() instanceof Result.ResException) {
                        loadingLayout.showMessageResource(res.getErrResString());
                    } else {
                        loadingLayout.showMessage(((Result.Error) res).getError().getMessage());
                    }
                }
            }
        });
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // Any non-null status, whether success or error, switches the footer to its
                // load-failed view; only null clears it.
                if (result != null) {
                    alc.setLoadFailed(true);
                } else {
                    alc.setLoadFailed(false);
                }
            }
        });

        View blackView = view.findViewById(R.id.iv_bg);
        AppBarLayout appBarLayout = view.findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float totalRange = appBarLayout.getTotalScrollRange();
                com.socks.library.KLog.d("addOnOffsetChangedListener: " + verticalOffset + "range: " + totalRange);
                // verticalOffset runs from 0 (expanded) down to -totalRange (collapsed), so alpha
                // goes from 1 to 0; with range 300 and offset -150 it is 1 + (-150/300) = 0.5; a
                // zero range is skipped to avoid dividing by it.
                if (totalRange > 0){
                    blackView.setAlpha(ValueUtils.clampFloat(1.0f + verticalOffset / totalRange));
                }
            }
        });

        // A profile change can change how every row looks, so all rows are rebound and the
        // load-failed footer is reset.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile userProfile) {
                adapter.notifyDataSetChanged();
                alc.setLoadFailed(false);
            }
        });

        // A new play trace rebinds every row so progress shown in the list stays current.
        PlayTraceManager.getInstance().getDelayedTrace().observe(getViewLifecycleOwner(), new Observer<PlayTrace>() {
            @Override
            public void onChanged(PlayTrace trace) {
                adapter.notifyDataSetChanged();
            }
        });
        // Shared by the active-card and fresh-card streams; null cards are ignored, and the card
        // refreshes its own row in this adapter by matching the tag.
        Observer<CardBean> observer = activeCard -> {
            if (activeCard == null) {
                return;
            }
            activeCard.notifyItemChanged(tag
                    , adapter);
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), observer);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), observer);
    }

    private void reloadData(View root) {
        // Passing true asks the view model for a forced fetch.
        viewModel.fetchContents(true);
    }


    /**
     * The host activity must implement PlayerPanel, or the cast throws.
     */
    private void playContent(ContentBean content, String tag) {
        // doPlay is the service's answer and is passed on so the player panel knows whether
        // playback actually began.
        boolean doPlay = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, tag);
        ((PlayerPanel) getActivity()).setVoiceContent(content.voiceContent, doPlay);
    }

    private void openVipCenter(ContentBean content) {
        // Opens the VIP center with this content's id.
        VipCenterActivity.startWithId(getContext(), true, content.getId());
    }

    @Override
    public void onContentClick(ContentBean content, boolean fromAlbum, String source) {
        com.socks.library.KLog.i("click at content" + content.isAlbum());
        // Checks run in order and the first match wins, so a content that answers true to several
        // kinds is handled by the earliest branch; anything matching none is treated as audio.
        if (content.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
        } else if (content.isPreCourse()) {
            MasterClassActivity.start(getContext(), content.courseResp);
        } else if (content.isCourse()) {
            CourseActivity.start(getContext(), content.courseResp);
        } else if (content.isQuickEasy()) {
            QuickEasyFragment.navigateToLabel(this, content, source);
        } else if (content.isForecast()) {
            // Forecast items only show a release hint looked up by content id.
            Toast toast = ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(content.getId()), Toast.LENGTH_SHORT);
            toast.show();
        } else if (content.isAlbum()) {
            AlbumFragment.navigateToLabel(this, content);
        }else { //音频
            // Audio plays at once when tapped from an album, when it is blocked, or when the music
            // service refuses to switch to it; otherwise the tap only updates the active card for
            // this source.
            if (fromAlbum || content.blockPlay() || !MusicServiceUtils2.canPlayOther(content.getId())) {
                Runnable action = () -> playContent(content, source);
                // Blocked audio goes through the player panel's login check, which gets the play
                // action plus a callback that opens the VIP center; this again assumes the host
                // implements PlayerPanel.
                if (content.blockPlay()) {
                    ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), action
                            , () -> {
                                openVipCenter(content);
                            });
                    return;
                }
                action.run();
            } else {
                // Marks this content as the active card, and the card observer above then
                // refreshes the matching row.
                CardManager.getInstance().updateCard(content.getId(), source);
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent content, String source) {
        // Detail taps add the voice content to the play queue rather than playing it.
        MusicServiceUtils2.enqueueContent(getContext(), content);
    }

}
